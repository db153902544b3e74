/*
 * Callback for TaskRunner jobs whose outcome needs no handling: onResult ignores both the result
 * code and any exception.
 */
package com.brinotro.xdd.yuan.util;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class NoopCallbackHandler implements TaskRunner.TaskCallback {

	@Override
	final public void onResult(int code, AppException exception) {
		//-- 暂无其它处理
		
	}

}
