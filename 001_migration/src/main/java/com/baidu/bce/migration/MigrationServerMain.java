/*
 * Starts the migration server from a properties file. Command-line options are parsed first: -v
 * prints the version and stops, and -f replaces the default config path. The properties are then
 * loaded and logback is reconfigured from the file named by loggerConf. Port and thread counts are
 * read with defaults, and the server is started. The process exits with status -1 once start
 * returns or when any setup step fails.
 */
package com.baidu.bce.migration;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigrationServerMain {
	private static final Logger logger = LoggerFactory.getLogger(MigrationServerMain.class);
	
	public static void main(String[] argv) {
		// Relative to the working directory; -f replaces it.
		String serverConfPath = "./resources/server.properties";
		CommandLineParser cmdLineParser = new DefaultParser();
		Options opts = new Options();
		CommandLine cmdLine = null;
		
		opts.addOption("v", "version");
		opts.addOption("f",true, "server config file path");
		try {
			cmdLine = cmdLineParser.parse(opts, argv); 
		} catch (ParseException e) {
			e.printStackTrace();
			System.exit(-1);
		}
		
		// Handled before the config is read, so -v works without a config file.
		if(cmdLine.hasOption("v")){
			Version.printServerVersion();
			return;
		}

		if(cmdLine.hasOption("f")){
			serverConfPath = cmdLine.getOptionValue("f");
		}	
		//parse properties
		Properties props = new Properties();
		try {
			InputStream in = new BufferedInputStream(new FileInputStream(serverConfPath));
			props.load(in);
			in.close();
		} catch (Exception e) {
			System.out.println(serverConfPath + " parse config error");
			e.printStackTrace();
			System.exit(-1);
		}
		
		//configure logback
		String loggerConfPath = props.getProperty("loggerConf");
		LoggerContext lc = (LoggerContext)LoggerFactory.getILoggerFactory();
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(lc);
		// reset drops the current logback configuration before the new file is applied.
		lc.reset();
		try {
			configurator.doConfigure(loggerConfPath);
		} catch (JoranException e) {
			//cannot use logger, since logback not configured successfully
			System.out.println("failed to configure logger, exit, logger conf path " + loggerConfPath);
			e.printStackTrace();
			System.exit(-1);
		}
		
		int serverPort = 8090;
		int workerThreadNum = 5;
		int selectorThreadNum = 5;
		// Defaults are 8090 and 5 and 5 when keys are absent; a non-numeric value throws
		// NumberFormatException, which is not caught here.
		serverPort = Integer.parseInt(props.getProperty("serverPort", String.valueOf(serverPort)));
		workerThreadNum = Integer.parseInt(props.getProperty("workerThreadNum", String.valueOf(workerThreadNum)));
		selectorThreadNum = Integer.parseInt(props.getProperty("selectorThreadNum", String.valueOf(selectorThreadNum)));		
		
		MigrationServer server = new MigrationServer();
		server.setServerPort(serverPort);
		server.setWorkerThreadNum(workerThreadNum);
		server.setSelectorThreadNum(selectorThreadNum);
		logger.info("start migration server, listen {}, selector {}, worker {}",
				serverPort, 
				selectorThreadNum, 
				workerThreadNum);
		// The code after this line runs only once start returns.
		server.start();
		logger.info("server stopped");
		System.exit(-1);
	}
}
