package com.melrolix.hd.tools.flush;

/**
 * 刷新版本号使用 开发者若需用到定时线程刷新版本号 需实现本接口
 * 实现类需在配置节 flush-version 中以key=类名的形式配置，并列入 flush.hander.key 或 flush.nosystem_hander.key
 */
public interface IFlushHandle {
		/**
		 * 版本号变更后执行 开发者在此再次刷新缓存的内容
		 * 运行中请勿插入sleep或者死循环方法，这将导致下次执行时间延后
		 * 返回true表示执行成功，返回false表示执行失败
		 * @return
		 */
		public abstract boolean handle();
}
