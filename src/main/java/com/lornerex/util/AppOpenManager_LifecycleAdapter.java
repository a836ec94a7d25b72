package com.lornerex.util;

import e.q.d_2;
import e.q.e_2;
import e.q.i_2;
import e.q.m_2;

public class AppOpenManager_LifecycleAdapter implements d_2 {

	public final AppOpenManager mReceiver;

	public AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
		this.mReceiver = receiver;
	}

	/**
	 * Only ON_START reaches onStart, and the onAny pass is skipped. When a logger is given, its
	 * check must also pass.
	 */
	@Override
	public void a(
			i_2 owner, e_2.a event,
			boolean onAny,
			m_2 logger) {
		boolean hasLogger = logger != null;
		if (onAny) {
			return;
		}
		if (event == e_2.a.ON_START) {
			if (!hasLogger || logger.a("onStart", 1)) {
				mReceiver.onStart();
			}
		}
	}
}
