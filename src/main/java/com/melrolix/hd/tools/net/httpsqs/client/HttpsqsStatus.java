package com.melrolix.hd.tools.net.httpsqs.client;

/**
 * Nested interfaces group constants by operation. OPT is the value sent as the operation
 * parameter, and the HTTPSQS_* strings are reply texts that responses are compared against.
 */
public interface HttpsqsStatus {
	
	/**
	 * httpsqs service default error
	 */
	String HTTPSQS_ERROR = "HTTPSQS_ERROR";
	
	/**
	 * This is the reply text when the server rejects the request's authentication.
	 */
	String HTTPSQS_AUTH_FAILED = "HTTPSQS_AUTH_FAILED";
	
	
	/**
	 * The interface names are lowercase so that uses read like the operation, as in
	 * HttpsqsStatus.get.OPT.
	 */
	public interface get {
		
		String OPT = "get";
		
		/**
		 * httpsqs get operator value is "HTTPSQS_GET_END"
		 */
		String HTTPSQS_GET_END = "HTTPSQS_GET_END";
		
		
	}
	
	public interface put {
		
		String OPT = "put";
		
		/**
		 * httpsqs put operator value is "HTTPSQS_PUT_OK"
		 */
		String HTTPSQS_PUT_OK = "HTTPSQS_PUT_OK";
		
		/**
		 * httpsqs put operator value is "HTTPSQS_PUT_ERROR"
		 */
		String HTTPSQS_PUT_ERROR = "HTTPSQS_PUT_ERROR";
		
		/**
		 * httpsqs put operator value is "HTTPSQS_PUT_END"
		 */
		String HTTPSQS_PUT_END = "HTTPSQS_PUT_END";
		
		
	}
	
	public interface reset {
		
		String OPT = "reset";
		
		/**
		 * httpsqs reset operator value is "HTTPSQS_RESET_OK"
		 */
		String HTTPSQS_RESET_OK = "HTTPSQS_RESET_OK";
		
		/**
		 * httpsqs reset operator value is "HTTPSQS_RESET_ERROR"
		 */
		String HTTPSQS_RESET_ERROR = "HTTPSQS_RESET_ERROR";
	}
	
	/**
	 * Status has two operation values, one plain and one JSON, and they differ only in reply
	 * format.
	 */
	public interface status {
		/**
		 * registe httpsqs status operator prameter, value is "status"
		 */
		String OPT_NORMAT = "status";
		
		/**
		 * registe httpsqs status operator prameter, value is "status_json"
		 */
		String OPT_JSON = "status_json";
		
		/**
		 * These are the keys of a status reply. They match the fields of HttpsqsStatusBean one for
		 * one.
		 */
		public interface values {
			/**
			 * registe values of returns that status operator, the prameter name is "name"
			 */
			String NAME = "name";
			
			/**
			 * registe values of returns that status operator, the prameter name is "maxqueue"
			 */
			String MAXQUEUE = "maxqueue";
			
			/**
			 * registe values of returns that status operator, the prameter name is "putpos"
			 */
			String PUTPOS = "putpos";
			
			/**
			 * registe values of returns that status operator, the prameter name is "putlap"
			 */
			String PUTLAP = "putlap";
			
			/**
			 * registe values of returns that status operator, the prameter name is "getpos"
			 */
			String GETPOS = "getpos";
			
			/**
			 * registe values of returns that status operator, the prameter name is "getlap"
			 */
			String GETLAP = "getlap";
			
			/**
			 * registe values of returns that status operator, the prameter name is "unread"
			 */
			String UNREAD = "unread";
		}
		
	}
	
	/**
	 * POS names the position parameter sent with the view operation.
	 */
	public interface view {
		
		/**
		 * registe view operator prameter, value is "view"
		 */
		String OPT = "view";
		
		/**
		 * when view operator prameter.
		 */
		String POS = "pos";
	}
	
	/**
	 * Here "maxqueue" serves as the operation value and also as a status reply key; both uses must
	 * stay equal. NUM carries the new limit.
	 */
	public interface maxqueue {
		
		/**
		 * registe maxqueue operator prameter, value is "maxqueue".
		 */
		String OPT = "maxqueue";
		
		/**
		 * maxqueue prameter number 
		 */
		String NUM = "num";
		
		/**
		 * httpsqs maxqueue operator value is "HTTPSQS_MAXQUEUE_OK"
		 */
		String HTTPSQS_MAXQUEUE_OK = "HTTPSQS_MAXQUEUE_OK";
		
		/**
		 * httpsqs maxqueue operator value is "HTTPSQS_MAXQUEUE_CANCEL"
		 */
		String HTTPSQS_MAXQUEUE_CANCEL = "HTTPSQS_MAXQUEUE_CANCEL";
	}
	
	/**
	 * Synctime uses the same "num" parameter name as maxqueue.
	 */
	public interface synctime {
		/**
		 * registe synctime operator prameter, value is "synctime"
		 */
		String OPT = "synctime";
		
		/**
		 * synctime prameter number 
		 */
		String NUM = "num";
		
		/**
		 * httpsqs synctime operator value is "HTTPSQS_SYNCTIME_OK"
		 */
		String HTTPSQS_SYNCTIME_OK = "HTTPSQS_SYNCTIME_OK";
		
		/**
		 * httpsqs synctime operator value is "HTTPSQS_SYNCTIME_CANCEL"
		 */
		String HTTPSQS_SYNCTIME_CANCEL = "HTTPSQS_SYNCTIME_CANCEL";
	}
	
	
}
