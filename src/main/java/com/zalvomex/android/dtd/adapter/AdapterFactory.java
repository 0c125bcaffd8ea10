/*
 * Lazily creates one shared factory, replaceable through setInstance, whose createTicketAdapter
 * returns a new DCFTicketAdapter on each call.
 */
package com.zalvomex.android.dtd.adapter;

/* Singleton factory for ticket adapters */
public class AdapterFactory {

	static AdapterFactory mInstance;

	public static synchronized void setInstance(AdapterFactory instance) {
		mInstance = instance;
	}

	public static synchronized AdapterFactory getInstance() {
		// Both accessors are synchronized, so concurrent first calls create only one default
		// factory.
		if (null == mInstance) {
			mInstance = new AdapterFactory();
		}
		return mInstance;
	}

	private AdapterFactory() {};

	public TicketAdapter createTicketAdapter() {
		return new DCFTicketAdapter();
	}
}
