/*
 * A thread pool whose queue order is chosen at construction. FIFO uses a plain
 * LinkedBlockingDeque. LIFO uses a deque that puts each new task at the head, so the newest
 * waiting task runs next. Threads come from a factory that sets the requested priority, and the
 * two short constructors use MIN_PRIORITY with equal core and maximum counts. Before each task, a
 * worker can sleep for the delay set through setOperationDelay.
 */
package com.renrilor.android.common.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class QueueExecutor extends ThreadPoolExecutor {
	
	static final String TAG = QueueExecutor.class.getSimpleName();
	static final long KEEP_ALIVE = 120L;

	public enum QueueOrder {
		FIFO, LIFO
	}

	/**
	 * Primary constructor used to create instances.
	 *
	 * @param name
	 * @param maxThreadCount
	 */
	public QueueExecutor(String name, final int maxThreadCount, final int coreThreadCount, final int threadPriority, QueueOrder queueOrder) {
		// Both deques are unbounded, so queueing never fails and the pool never grows past
		// coreThreadCount. Extra tasks wait in the queue instead.
		super(coreThreadCount, maxThreadCount, KEEP_ALIVE, TimeUnit.SECONDS, getQueueForOrder(queueOrder));
		// Swaps the factory right after super(). No worker exists yet, because threads start only
		// when tasks are submitted.
		createThreadFactory(threadPriority);
	}
	
	public QueueExecutor(String name, final int maxThreadCount) {
		this(name, maxThreadCount, maxThreadCount, Thread.MIN_PRIORITY, QueueOrder.FIFO);
	}
	
	public QueueExecutor(String name, final int maxThreadCount, QueueOrder queueOrder) {
		this(name, maxThreadCount, maxThreadCount, Thread.MIN_PRIORITY, queueOrder);
	}

	private static BlockingQueue<Runnable> getQueueForOrder(QueueOrder queueOrder) {
		return queueOrder == QueueOrder.LIFO ? new LifoBlockingDeque<Runnable>() : new LinkedBlockingDeque<Runnable>();
	}

	private void createThreadFactory(final int threadPriority) {
		ThreadFactory factory = new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread result = new Thread(r);
				result.setPriority(threadPriority);
				return result;
			}
		};

		setThreadFactory(factory);
	}
	
	/**
	 * Wraps every operation in a pause of delayTime milliseconds.
	 */
	private int delayTime = 0;
	@Override
	public void beforeExecute(Thread t, Runnable r) {
		// Runs on the worker thread just before each task. A delay of 500 holds every task back by
		// 500 ms while the task keeps its thread.
		try {
			  Thread.sleep(delayTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	public void setOperationDelay(int delayTime) { this.delayTime = delayTime; }
	
	private static class LifoBlockingDeque<E> extends LinkedBlockingDeque<E> {

	  private static final long serialVersionUID = 1L;

	  @Override
	  public boolean offer(E e) {
	    // ThreadPoolExecutor queues tasks through offer, so sending them to the head makes the
	    // order LIFO. Workers still take from the head.
	    return super.offerFirst(e);
	  }

	  @Override
	  public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
	    return super.offerFirst(e, timeout, unit);
	  }

	  @Override
	  public boolean add(E e) {
	    return super.offerFirst(e);
	  }

	  @Override
	  public void put(E e) throws InterruptedException {
	    super.putFirst(e);
	  }

	}

}
