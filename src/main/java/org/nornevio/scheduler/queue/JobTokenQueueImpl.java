package org.nornevio.scheduler.queue;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.nornevio.core.job.token.JobToken;
import org.nornevio.core.job.token.TokenType;
import org.nornevio.job.JobTokenQueue;
import org.nornevio.scheduler.exception.SchedulerException;
import org.quartz.CronExpression;

/**
 * @see JobTokenQueue
 * 
 */
public class JobTokenQueueImpl implements JobTokenQueue {

	private List<JobToken> tokenQueue;
	
	/**
	 * Schedule tokens are keyed by their next fire time, and tokens due at the same instant share
	 * one list. The sorted keys let elapsed times be found from the earliest key upward.
	 */
	private SortedMap<Date, ArrayList<JobToken>> scheduleQueue;
	
	
	public JobTokenQueueImpl(){
		tokenQueue = Collections.synchronizedList(new LinkedList<JobToken>());
		scheduleQueue = Collections.synchronizedSortedMap(new TreeMap<Date,ArrayList<JobToken>>());
	}
	
	/**
	 * Selects all tokens of elapsed schedules and the next
	 * token waiting in the queue, removing them from the queue.
	 * 
	 * @see org.nornevio.job.JobTokenQueue#popTokens()
	 * 
	 * @return {@link Set} of {@link JobToken}
	 */
	@Override
	public Set<JobToken> popTokens(){
		// This is a Set, so equal tokens collapse. At most one token from the plain queue is taken
		// per call.
		Set<JobToken> selectedTokens = new HashSet<>();
		selectedTokens.addAll(getElapsedSchedules());
		JobToken jobToken = getNextJobToken();
		if(jobToken !=null){
			selectedTokens.add(jobToken);
		}
		return selectedTokens;
	}
	
	/**
	 * @see org.nornevio.job.JobTokenQueue#addToken(org.nornevio.core.job.token.JobToken)
	 */
	@Override
	public void addToken(JobToken token){
		try {
			if(TokenType.SCHEDULE.equals(token.getTokenType())){
				addScheduleToken(token);
			}else{
				tokenQueue.add(token);				
			}
		} catch (Exception e) {
			throw new SchedulerException("Unabled to add token to queue", e);
		}
	}

	private void addScheduleToken(JobToken token) {
		try {
			// A schedule token is placed once, at the first cron fire time after now.
			Date schedule = getNextValidTimeFor(token.getScheduleExpression());
			getScheduledTokens(schedule).add(token);
		} catch (Exception e) {
			throw new SchedulerException("Unabled to add token to queue", e);	
		}
	}

	/**
	 * Returns next available job token from the queue and removes it
	 * 
	 * @return JobToken
	 */
	public JobToken getNextJobToken(){
		if(tokenQueue.isEmpty()) return null;
		JobToken token = tokenQueue.get(0);
		tokenQueue.remove(token);
		return token;
	}
	
	/**
	 * Gets all tokens of elapsed time schedules and removes them from queue.
	 * A schedule whose token list becomes empty is removed from the queue.
	 * 
	 * @return {@link Set} of elapsed {@link JobToken}
	 */
	public Set<JobToken> getElapsedSchedules(){
		Date currentTime = new Date();
		Set<JobToken> selectedSchedules = new HashSet<>();
		// The synchronized view has no lowerKey, so a TreeMap copy is made for each check. Only
		// keys strictly before now count; a key equal to now waits for the next call.
		while(new TreeMap<>(scheduleQueue).lowerKey(currentTime) != null){
			Date elapsedKey = new TreeMap<>(scheduleQueue).lowerKey(currentTime);
			ArrayList<JobToken> elapsedSchedules = scheduleQueue.get(elapsedKey);
			selectedSchedules.addAll(elapsedSchedules);
			// Every element was just added to the set, so the list ends empty and its key is
			// removed. That lets the loop move on to the next earlier key.
			elapsedSchedules.removeAll(selectedSchedules);
			if(elapsedSchedules.isEmpty()){
				scheduleQueue.remove(elapsedKey);
			}
		}
		return selectedSchedules;
	}

	/**
	 * Computes next valid schedule of from the expression provided.
	 * 
	 * @param scheduleExpression
	 * @return {@link Date}
	 * @throws ParseException
	 */
	protected Date  getNextValidTimeFor(String scheduleExpression) throws ParseException {
			CronExpression cronExpression = new CronExpression(scheduleExpression);
			return cronExpression.getNextValidTimeAfter(new Date());
		}

	
	/**
	 * Retrieves scheduledTokens from the scheduleQueue based on scheduledTime provided
	 * 
	 * @param schedule
	 * @return {@link ArrayList<JobToken>}
	 */
	private ArrayList<JobToken> getScheduledTokens(Date schedule) {
		// A key mapped to null is also given a fresh list.
		if(!scheduleQueue.containsKey(schedule)  || scheduleQueue.get(schedule) == null){
			scheduleQueue.put(schedule,new ArrayList<JobToken>());
		}
		return scheduleQueue.get(schedule);
	}
	
	public Boolean removeJobTokens(List<JobToken> tokens) {
		return tokenQueue.removeAll(tokens);
	}

	public Map<Date,ArrayList<JobToken>> getScheduleTokens() {
		Map<Date,ArrayList<JobToken>> map = new HashMap<>();
		// Only the map is copied; the token lists are the same objects the queue holds.
		map.putAll(scheduleQueue);
		return map;
	}

	public Boolean isTokenPresent(JobToken token) {
		return tokenQueue.contains(token) || ((TokenType.SCHEDULE.equals(token.getTokenType())) && isScheduledTokenPresent(token)) ;
	}

	private Boolean isScheduledTokenPresent(JobToken token) {
		for(Collection<JobToken> tokens : scheduleQueue.values()){
			if(tokens.contains(token)){
				return true;
			}
		}
		return false;  
	}

	public Integer size() {
		int size = tokenQueue.size();
		for(Collection<JobToken> tokens : scheduleQueue.values()){
			size +=tokens.size(); 
		}
		return size;
	}

}
