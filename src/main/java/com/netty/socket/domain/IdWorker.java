/*
 * Generates 64-bit ids that grow with time. Each id packs the milliseconds since a fixed epoch
 * into the high bits, then a datacenter id, a worker id and a per-millisecond sequence. An
 * instance holds one fixed worker id plus the last timestamp and sequence it issued, and nextId
 * takes the datacenter id on each call. The static helpers work in the other direction. Two build
 * the lowest and highest timestamp-only ids of a day for range searches, and the others split an
 * id back into its fields by reading its binary string.
 */
package com.netty.socket.domain;

import java.util.Calendar;

/**
 * 基于Snowflake思路的id生成器
 * id结构(从高位到低位): 时间截差值 - 7位datacenterId - 6位workerId - 7位序列
 */
public class IdWorker {
	
	/**
	 * 唯一id，用来标识不同应用或服务,相同workerId不能部署在同一主机
	 */
	private long workerId;
	
	/**
	 * 序列，在workerId节点上每毫秒有sequenceBits个位用来做为唯一序列
	 */
	private long sequence = 0L;

	/**
	 * 初始时间截点
	 */
	private static long twepoch = 1267524573882l;
	
	/**
	 * 机器id所占的位数
	 */
	private static long workerIdBits = 6L;
	/**
	 * 数据标识id所占的位数
	 */
	private static long datacenterIdBits = 7L;
	
	/**
	 * 支持的最大机器id，结果是63
	 */
	private static long maxWorkerId = -1L ^ (-1L << workerIdBits);
	/**
	 * 支持的最大数据标识id，结果是127
	 */
	private static long maxDatacenterId = -1L ^ (-1L << datacenterIdBits);

	/**
	 * 序列在id中占的位数
	 */
	private static long sequenceBits = 7L;//每个节点每毫秒支持生产128个序列
	
	/**
	 * The sequence occupies bits 0-6, workerId bits 7-12, datacenterId bits 13-19, and the epoch
	 * offset starts at bit 20.
	 */
	private static long workerIdShift = sequenceBits;
	private static long datacenterIdShift = sequenceBits + workerIdBits;
	private static long timestampLeftShift = sequenceBits + workerIdBits + datacenterIdBits;
	private long sequenceMask = -1L ^ (-1L << sequenceBits);//127

	private long lastTimestamp = -1L;

	public IdWorker(long workerId) {
		if (workerId > maxWorkerId || workerId < 0) {
			throw new IllegalArgumentException(String.format("worker Id can‘t be greater than %d or less than 0", maxWorkerId));
		}

		this.workerId = workerId;
	}

	/**
	 * Synchronized so the read and update of lastTimestamp and sequence happen as one step per
	 * instance; a clock reading earlier than the last issued one throws rather than risk repeating
	 * a timestamp.
	 */
	public synchronized long nextId(long datacenterId) {
		if (datacenterId > maxDatacenterId || datacenterId < 0) {
			throw new IllegalArgumentException(String.format("datacenter Id can‘t be greater than %d or less than 0", maxDatacenterId));
		}
		long timestamp = timeGen();

		if (timestamp < lastTimestamp) {
			System.out.println("clock is moving backwards. Rejecting requests until "+lastTimestamp);
			throw new RuntimeException(String.format("Clock moved backwards. Refusing to generate id for %d milliseconds", lastTimestamp - timestamp));
		}

		if (lastTimestamp == timestamp) {
			// Within one millisecond the sequence counts up and wraps at 128: after 127,
			// (127+1)&127 is 0, so the call waits for the next millisecond before issuing.
			sequence = (sequence + 1) & sequenceMask;
			if (sequence == 0) {
				timestamp = tilNextMillis(lastTimestamp);
			}
		} else {
			// A new millisecond restarts the sequence at 0.
			sequence = 0L;
		}

		lastTimestamp = timestamp;

		// Example: 1000 ms after twepoch, worker 5, datacenter 3, sequence 0 gives
		// (1000<<20)|(5<<7)|(3<<13) = 1048576000+640+24576 = 1048601216.
		return ((timestamp - twepoch) << timestampLeftShift) | (workerId << workerIdShift) | (datacenterId << datacenterIdShift) | sequence;
	}

	/**
	 * Busy-waits on timeGen until it passes lastTimestamp; used once a millisecond's 128 sequence
	 * values are spent.
	 */
	protected long tilNextMillis(long lastTimestamp) {
		long timestamp = timeGen();
		while (timestamp <= lastTimestamp) {
			timestamp = timeGen();
		}
		return timestamp;
	}
	
	/**
	 * 根据当前日期获取产生器允许的最小值，作为搜索条件
	 * @param timestamp
	 * @return
	 */
	public static long getMinIdByDate(long timestamp){
		// Calendar.getInstance uses the JVM's default time zone, so the day boundaries follow that
		// zone.
		Calendar calend = Calendar.getInstance();
		calend.setTimeInMillis(timestamp);
		
		calend.set(Calendar.HOUR_OF_DAY, 0);//小时
		calend.set(Calendar.MINUTE, 0);
		calend.set(Calendar.SECOND, 0);
		calend.set(Calendar.MILLISECOND, 0);
		
		long _datacenterId = 0L;
		long _workerId = 0L;
		long _timestamp = calend.getTimeInMillis();
		
		// Worker, datacenter and sequence bits are zero, so this is the smallest id that can carry
		// midnight's timestamp.
		return ((_timestamp - twepoch) << timestampLeftShift) | (_workerId << workerIdShift) | (_datacenterId << datacenterIdShift);
	}
	
	/**
	 * 根据当前日期获取产生器允许的最大值，作为搜索条件
	 * @param timestamp
	 * @return
	 */
	public static long getMaxIdByDate(long timestamp){
		Calendar calend = Calendar.getInstance();
		calend.setTimeInMillis(timestamp);
		
		calend.set(Calendar.HOUR_OF_DAY, 23);//小时
		calend.set(Calendar.MINUTE, 59);
		calend.set(Calendar.SECOND, 59);
		calend.set(Calendar.MILLISECOND, 999);
		
		long _datacenterId = 0L;
		long _workerId = 0L;
		long _timestamp = calend.getTimeInMillis();
		
		// Only the timestamp of the day's last millisecond is set; the lower 20 bits stay zero.
		return ((_timestamp - twepoch) << timestampLeftShift) | (_workerId << workerIdShift) | (_datacenterId << datacenterIdShift);
	}

	/**
	 * 通过id还原出workerId
	 * @param id
	 * @return
	 */
	public static int getWorkerId(long id){
		// toBinaryString drops leading zeros, so positions are counted from the right: the last 7
		// characters are the sequence and the 6 before them the worker id, which needs an id of at
		// least 13 binary digits.
		String id_binary = Long.toBinaryString(id);
		String workerIdStr = id_binary.substring(id_binary.length()-13, id_binary.length()-7);
		return Integer.valueOf(workerIdStr, 2);
	}
	
	/**
	 * 通过id还原出DataCenterId
	 * @param id
	 * @return
	 */
	public static int getDataCenterId(long id){
		String id_binary = Long.toBinaryString(id);
		// Characters 20 to 14 from the right hold the 7 datacenter bits.
		String dataCenterIdStr = id_binary.substring(id_binary.length()-20, id_binary.length()-13);
		return Integer.valueOf(dataCenterIdStr, 2);
	}
	
	/**
	 * 通过id还原出生成id时的时间
	 * @param id
	 * @return
	 */
	public static long getDataTimeById(long id){
		String id_binary = Long.toBinaryString(id);
		// Everything left of the low 20 bits is the epoch offset; adding twepoch back gives the
		// generation time in milliseconds.
		String timeStr = id_binary.substring(0, id_binary.length() - (int)timestampLeftShift);
		return Long.valueOf(timeStr, 2)+twepoch;
	}

	/**
	 * The single place both nextId and tilNextMillis read the clock; being protected, a subclass
	 * can replace it.
	 */
	protected long timeGen() {
		return System.currentTimeMillis();
	}
}
