/*
 * Creates Thrift clients for MigrationService and callbacks for its async calls. Async clients
 * share one lazily created TAsyncClientManager over nonblocking sockets. Sync clients use a framed
 * socket transport that is opened before return. Both callbacks log the MigrationResponse and
 * count down a caller-supplied latch on completion or error, so the caller can await the latch.
 */
package com.baidu.bce.migration;

import java.util.concurrent.CountDownLatch;

import org.apache.thrift.TException;
import org.apache.thrift.async.AsyncMethodCallback;
import org.apache.thrift.async.TAsyncClientManager;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolFactory;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.apache.thrift.transport.TNonblockingSocket;
import org.apache.thrift.transport.TNonblockingTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigrationClient {
	/**
	 * Shared by every async client; created on first use inside the synchronized factory, so only
	 * one instance is made.
	 */
	private static TAsyncClientManager clientManager;

	/**
	 * Any failure while building the transport or client is rethrown wrapped in RuntimeException.
	 */
	public static synchronized MigrationService.AsyncClient genAsyncRpcClient(String serverIp, int serverPort, int timeoutInMilliSecond) throws RuntimeException{
		try{
			if (clientManager == null) {
				clientManager = new TAsyncClientManager();
			}
			TNonblockingTransport transport = new TNonblockingSocket(serverIp, serverPort, timeoutInMilliSecond);
			TProtocolFactory tprotocol = new TBinaryProtocol.Factory();
			MigrationService.AsyncClient asyncClient = new MigrationService.AsyncClient(tprotocol, clientManager, transport);
			return asyncClient;
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	public static MigrationService.Client genNonblockingRpcClient(String serverIp, int serverPort, int timeoutInMilliSecond) throws RuntimeException{
		try{
			// Framed binary protocol over a socket with the given timeout; the server must use
			// framed transport too.
			TTransport transport = new TFramedTransport(new TSocket(serverIp, serverPort, timeoutInMilliSecond));
			TProtocol protocol = new TBinaryProtocol(transport);
			MigrationService.Client client = new MigrationService.Client(protocol);
			transport.open();
			return client;
		}catch(Exception e){
			throw new RuntimeException(e);
		}		
	}
	
	public static class MigrateFromBos2BosCallback implements AsyncMethodCallback<MigrationResponse>{
		private static final Logger logger = LoggerFactory.getLogger(MigrateFromBos2BosCallback.class);
		private CountDownLatch latch;
		public MigrateFromBos2BosCallback(CountDownLatch latch){
			this.latch = latch;
		}
		@Override
		public void onComplete(MigrationResponse response) {
			logger.info("complete migrateFromBos2Bos_call");
			try {
				System.out.println("AsynCall result =:" + response.toString());
			} catch (Exception e) {
				logger.error("error onComplete {}", e.getMessage());
			}finally{
				// Counting down in finally releases the latch even if logging the response throws;
				// onError counts down once as well, so each call releases exactly one count.
				latch.countDown();
			}
		}

		@Override
		public void onError(Exception e) {
			logger.error("onError {}", e.getMessage());
			latch.countDown();
		}		
	}
	
	public static class MigrateFromLocal2BosCallback implements AsyncMethodCallback<MigrationResponse>{
		private static final Logger logger = LoggerFactory.getLogger(MigrateFromLocal2BosCallback.class);
		private CountDownLatch latch;
		public MigrateFromLocal2BosCallback(CountDownLatch latch){
			this.latch = latch;
		}
		@Override
		public void onComplete(MigrationResponse response) {
			logger.info("complete migrateFromBos2Bos_call");
			try {
				logger.info("failed {}", response.getFailureNum());
			} catch (Exception e) {
				logger.error("error onComplete {}", e.getMessage());
			}finally{
				latch.countDown();
			}
		}

		@Override
		public void onError(Exception e) {
			logger.error("onError {}", e.getMessage());
			latch.countDown();
		}	
	}
}
