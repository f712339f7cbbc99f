/*
 * Persists JobPipelines as rows whose job info column is a blob holding the pipeline's JSON, and
 * reads them back. Saving copies the converter names and schedule into a pojo, attaches a JSON
 * blob created through the DAO's Hibernate session, and saves it via JobPipelineDao. Loading reads
 * each row's blob into a string, unmarshals it, and skips rows whose blob is null or empty.
 */
package org.nornevio.scheduler.helper;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.nornevio.job.JobPipeline;
import org.nornevio.marshaller.DescriptorType;
import org.nornevio.marshaller.Marshaller;
import org.nornevio.scheduler.converter.JobPipelineConverter;
import org.nornevio.scheduler.dao.JobPipelineDao;
import org.nornevio.scheduler.pojo.JobPipelinePojo;
import org.hibernate.Hibernate;

public class JobPipelineHelper {

	private JobPipelineDao                jobPipelineDao;

	private Logger                        logger  = Logger.getLogger(getClass().getSimpleName());
   
	private JobPipelineConverter          jobPipelineConverter;
	@Inject
	private Marshaller                    marshaller;
	
	@Inject
	public JobPipelineHelper(final JobPipelineDao jobPipelineDao) {
		this.jobPipelineDao = jobPipelineDao;
	}

	/**
	 * Returns the same pipeline instance when the DAO reports a non-zero id, otherwise null.
	 */
	public JobPipeline saveJobPipeline(JobPipeline jobPipeline) {

		jobPipelineConverter = new JobPipelineConverter();
		
		JobPipelinePojo jobPipelinePojo = jobPipelineConverter.convertJobPipelineToPojo(jobPipeline);
		 
		jobPipelinePojo.setSchedularExpression(jobPipeline.getScheduleExpression());
			
		// The whole pipeline is stored as a JSON blob. A failed conversion saves nothing and returns null.
		jobPipelinePojo.setJobInfo(getBlob(jobPipeline));
		if (jobPipelinePojo.getJobInfo() == null) {
			return null;
		}
			
        // The creation time is stored as the text of Date.toString() in the default time zone.
        jobPipelinePojo.setCreatedOn(new Date().toString());

		Integer id = (Integer) jobPipelineDao.savePojo(jobPipelinePojo);

		if (id != 0) {
			return jobPipeline;
		}else{
			return null;
		}
	}
	
	
	/**
	 * Any marshalling or blob-creation error is logged at SEVERE and turned into a null return
	 * rather than thrown.
	 */
	private Blob getBlob(final JobPipeline jobPipeline){
		
		Blob data = null;
		
		String jobPipelineJson = null;
		
		try {
			jobPipelineJson = marshaller.marshall(jobPipeline, DescriptorType.JSON);
			data = Hibernate.getLobCreator(jobPipelineDao.getPojoSession()).createBlob(IOUtils.toByteArray(jobPipelineJson));
		
		} catch (Exception e) {
			logger.log(Level.SEVERE, "error while converting into blob", e);
		
		}
		return data;
	}

	/**
	 * Rows are filtered by scheduleAt in the DAO; a SQLException from reading any blob aborts the
	 * whole call.
	 */
	public List<JobPipeline> getExistingJobPipelines(String scheduleAt) throws SQLException {
		
		List<JobPipeline> jobPipelinelist = new ArrayList<>();
		
		List<JobPipelinePojo> jobPipelinePojolist = jobPipelineDao.getExistingJobPipelines(scheduleAt);
		
		for(JobPipelinePojo pojo : jobPipelinePojolist){
		
			JobPipeline jobPipeline = getExistingJobPipelinesFromBlob(pojo.getJobInfo());
		     		     
		      if (jobPipeline != null) {
		      	jobPipelinelist.add(jobPipeline);
		      }
		}
		
	return jobPipelinelist;
	}

	private JobPipeline getExistingJobPipelinesFromBlob(Blob jobInfo) throws SQLException {
		
	String pipelineJson = convertBlobTojson(jobInfo);
	// A row without job info holds no pipeline.
	if (pipelineJson == null) {
		return null;
	}
	return marshaller.unmarshall(pipelineJson, JobPipeline.class, DescriptorType.JSON);
	}
	

	private String convertBlobTojson(Blob jobInfo) throws SQLException {
		if (jobInfo == null) {
			return null;
		}
		InputStream is = null;
		try {
			is = jobInfo.getBinaryStream();
			if (is == null) {
				return null;
			}
			// The buffer is sized from the blob's length cast to int, so the blob is read in one
			// pass.
			byte[] data = new byte[(int) jobInfo.length()];
			// An empty blob is treated like a missing one.
			if (data.length == 0) {
				return null;
			}

			// keeps reading until the buffer is full or the stream ends
			IOUtils.read(is, data);
			
			 // Bytes are decoded with the platform default charset.
			 return new String(data);
			 
			 
		} catch (IOException e) {
			// IO failures while reading or closing are rethrown unchecked, while SQLExceptions
			// from the blob pass out as declared.
			throw new RuntimeException(e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * Unlike getExistingJobPipelines, a row whose blob fails with SQLException is printed and
	 * skipped, and each loaded pipeline's schedule expression is overwritten with the row's column
	 * value.
	 */
	public List<JobPipeline> getAllJobPipelines() {
		
		List<JobPipeline> jobPipelinelist = new ArrayList<>();
		
		List<JobPipelinePojo> jobPipelinePojolist = jobPipelineDao.getAllJobPipelines();
		
		for(JobPipelinePojo pojo : jobPipelinePojolist){
		
			JobPipeline jobPipeline = null;
			try {
				jobPipeline = getExistingJobPipelinesFromBlob(pojo.getJobInfo());
				if (jobPipeline != null) {
					jobPipeline.setScheduleExpression(pojo.getSchedularExpression());
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		     		     
		      if (jobPipeline != null) {
		      	jobPipelinelist.add(jobPipeline);
		      }
		}
		
	return jobPipelinelist;
	}

}
