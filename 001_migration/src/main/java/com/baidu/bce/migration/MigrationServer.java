/*
 * Runs a Thrift RPC server that answers MigrationService calls through MigrationServiceImpl. start
 * opens a nonblocking socket on serverPort and builds a threaded-selector server using framed
 * transport and binary protocol. It then blocks in serve, so the setters only take effect if
 * called before start. Any failure while building or serving is logged rather than rethrown.
 */
package com.baidu.bce.migration;

import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadedSelectorServer;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.apache.thrift.transport.TNonblockingServerSocket;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigrationServer {
	private static final Logger logger = LoggerFactory.getLogger(MigrationServer.class);
	private int serverPort = 8090;
	private int workerThreadNum = 5;
	private int selectorThreadNum = 5;
	private int headQps = 200;
	private int putQps = 100;
	private int bandwidth = 50;

	public void start() {
		try {
			TProcessor tprocessor = new MigrationService.Processor<MigrationService.Iface>(new MigrationServiceImpl());
			TNonblockingServerSocket tnbSocketTransport = new TNonblockingServerSocket(this.serverPort);
			TThreadedSelectorServer.Args tssArg = new TThreadedSelectorServer.Args(tnbSocketTransport);
			tssArg.processor(tprocessor);
			// The nonblocking server needs framed transport, so clients must also send framed,
			// binary-protocol messages or their calls cannot be decoded.
			tssArg.transportFactory(new TFramedTransport.Factory());
			tssArg.protocolFactory(new TBinaryProtocol.Factory());

			tssArg.selectorThreads(this.selectorThreadNum);
			tssArg.workerThreads(this.workerThreadNum);
			TServer server = new TThreadedSelectorServer(tssArg);
			// serve blocks the calling thread until the server stops, so start does not return
			// during normal operation.
			server.serve();
		} catch (Exception e) {
			// Only the message is logged, with no stack trace, and start returns normally, so
			// callers cannot tell it failed.
			logger.error("start server error: {}", e.getMessage());
		}
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public int getWorkerThreadNum() {
		return workerThreadNum;
	}

	public void setWorkerThreadNum(int workerThreadNum) {
		this.workerThreadNum = workerThreadNum;
	}

	public int getSelectorThreadNum() {
		return selectorThreadNum;
	}

	public void setSelectorThreadNum(int selectorThreadNum) {
		this.selectorThreadNum = selectorThreadNum;
	}

	public int getPutQps() {
		return putQps;
	}

	public void setPutQps(int putQps) {
		this.putQps = putQps;
	}

	public int getHeadQps() {
		return headQps;
	}

	public void setHeadQps(int headQps) {
		this.headQps = headQps;
	}

	public int getBandwidth() {
		return bandwidth;
	}

	public void setBandwidth(int bandwidth) {
		this.bandwidth = bandwidth;
	}

}
