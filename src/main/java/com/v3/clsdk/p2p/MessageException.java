package com.v3.clsdk.p2p;

/**
 * Checked exception declared by IDataMethod.parse.
 */
class MessageException extends Exception{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = 2L;

	public MessageException(String msg){
		super(msg);
	}
}
