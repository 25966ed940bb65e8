package com.calvoria.mslict;

public final class Manifest {
	/**
	 * Custom permission names; each value is "com.calvoria.mslict.permission." followed by the
	 * constant's own name.
	 */
	public static final class permission {
		public final static String MIPUSH_RECEIVE = "com.calvoria.mslict.permission.MIPUSH_RECEIVE";
		public final static String PUSH_PROVIDER = "com.calvoria.mslict.permission.PUSH_PROVIDER";
		public final static String PUSH_WRITE_PROVIDER = "com.calvoria.mslict.permission.PUSH_WRITE_PROVIDER";
		public final static String C2D_MESSAGE = "com.calvoria.mslict.permission.C2D_MESSAGE";
		public final static String PROCESS_PUSH_MSG = "com.calvoria.mslict.permission.PROCESS_PUSH_MSG";
	}
}
