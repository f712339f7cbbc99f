INSERT INTO JobPipelinePojo(serviceName, interfaceName, schedularExpression, jobInfo, createdOn)
VALUES ('converter', 'org.nornevio.job.JsonIoConverter', '0/5 * * * * ?', STRINGTOUTF8('{"guid": "example-pipeline",
	"ioConverterServiceName": "converter", "ioConverterInterfaceName": "org.nornevio.job.JsonIoConverter",
	"jobStages": [{"jobKey": "fetch"},
		{"jobKey": "report", "jobTokenInputInfo": {"inputParameterName": "fetched", "inputParameterClassName": "java.util.HashMap"}}]}'),
	'example');
