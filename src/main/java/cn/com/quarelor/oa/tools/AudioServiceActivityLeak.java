/*
 * Context wrapper that forwards everything to its base except the audio service lookup, which it
 * answers from the application context.
 */
package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 防止系统音频服务持有 Activity 造成泄漏: 音频服务改从 Application 取得
 */
public class AudioServiceActivityLeak extends ContextWrapper {

	public AudioServiceActivityLeak(Context base) {
		super(base);
	}

	public static ContextWrapper preventLeakOf(Context base) {
		return new AudioServiceActivityLeak(base);
	}

	@Override
	public Object getSystemService(String name) {
		// Every other service name reaches the wrapped context through super.
		if (Context.AUDIO_SERVICE.equals(name)) {
			return getApplicationContext().getSystemService(name);
		}
		return super.getSystemService(name);
	}
}
