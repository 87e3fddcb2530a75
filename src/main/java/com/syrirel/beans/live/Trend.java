/*
 * Holds the state shared by the live trend screens: each new Trend builds its own NativeL2Cap,
 * OhcoParser, DeviceDiscovery, ShutDown, SnapShotLive and DeviceConnect objects plus three
 * Handlers, and sets its counters and flags to starting values. Every other member is a getter or
 * setter that returns or replaces one field with no copy, check or side effect, so callers share
 * state only by reading and writing these fields on the same instance. No field depends on
 * another, and the class adds no locking, so callers must order any access from several threads.
 */
package com.syrirel.beans.live;

import android.os.Handler;

import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.jni.l2cap.NativeL2Cap;
import com.syrirel.live_dataActivities.DeviceConnect;
import com.syrirel.live_dataActivities.DeviceDiscovery;
import com.syrirel.setupActivities.SnapShotLive;
import com.syrirel.toolsActivities.ShutDown;

public class Trend {

	// flag to check whether request comes from battery icon
	// to return back to DeviceDiscovery
	private boolean batteryExitFlag;
	
	/**
	 * Has no initializer and is not set in the constructor, so it starts false, as does
	 * batteryExitFlag; only the setters change either.
	 */
	private boolean batteryChargeFlag;
	
	private OhcoParser ohcop = null;
	private NativeL2Cap bt = null;
	
	 // Objects creation
    private DeviceDiscovery deviceDiscovery = null;
    private DeviceConnect deviceConnect = null;
    private ShutDown shutDownObject=null;
    private SnapShotLive snapshotObject=null;
    
    /**
     * Must run on a thread with a Looper, such as the main thread, because each new Handler()
     * binds to the calling thread's Looper and throws a RuntimeException when there is none. The
     * field initializers further down, such as trendHandler=null, run before this body whatever
     * their place in the file, so the assignments made here are the values that stick.
     */
    public Trend(){
  	  
    	bt=new NativeL2Cap();    	
    	ohcop = new OhcoParser();
    	deviceDiscovery= new DeviceDiscovery();
    	shutDownObject= new ShutDown();
    	snapshotObject=new SnapShotLive();
    	deviceConnect= new DeviceConnect();
    	trendHandler = new Handler();
    	shutdownHandler= new Handler();
    	snapshotHandler = new Handler();
    	
    	snapshotRequestReceived=false;
    	pos1 =0;
    	count=0;
    	m_nTimerIndex = 0;
    	// Volt starts selected and current does not; the two setters are independent, so nothing
    	// here keeps the pair opposite after construction.
    	m_bSwapToVolt = true;
    	m_bSwapToCurr = false;
    	m_GraphCount = 0;
    	trendGlobalSpinnerPos = 0;
    	// m_PrevMaxCurrentScale is not set here, so it starts at the float default 0.0f.
    	trendInitialisationFlag = true;
    
    }
    
    public OhcoParser getOhcop() {
		return ohcop;
	}

	public void setOhcop(OhcoParser ohcop) {
		this.ohcop = ohcop;
	}
	
	public NativeL2Cap getBt() {
		return bt;
	}

	public void setBt(NativeL2Cap bt) {
		this.bt = bt;
	}
    
    public boolean isBatteryExitFlag() {
		return batteryExitFlag;
	}

	public void setBatteryExitFlag(boolean batteryExitFlag) {
		this.batteryExitFlag = batteryExitFlag;
	}

	public boolean isBatteryChargeFlag() {
		return batteryChargeFlag;
	}

	public void setBatteryChargeFlag(boolean batteryChargeFlag) {
		this.batteryChargeFlag = batteryChargeFlag;
	}

	public DeviceDiscovery getDeviceDiscovery() {
		return deviceDiscovery;
	}

	public void setDeviceDiscovery(DeviceDiscovery deviceDiscovery) {
		this.deviceDiscovery = deviceDiscovery;
	}

	public DeviceConnect getDeviceConnect() {
		return deviceConnect;
	}

	public void setDeviceConnect(DeviceConnect deviceConnect) {
		this.deviceConnect = deviceConnect;
	}

	public ShutDown getShutDownObject() {
		return shutDownObject;
	}

	public void setShutDownObject(ShutDown shutDownObject) {
		this.shutDownObject = shutDownObject;
	}
	public SnapShotLive getSnapshotObject() {
		return snapshotObject;
	}

	public void setSnapshotObject(SnapShotLive snapshotObject) {
		this.snapshotObject = snapshotObject;
	}

	public Handler getTrendHandler() {
		return trendHandler;
	}

	public void setTrendHandler(Handler trendHandler) {
		this.trendHandler = trendHandler;
	}

	public Handler getShutdownHandler() {
		return shutdownHandler;
	}

	public void setShutdownHandler(Handler shutdownHandler) {
		this.shutdownHandler = shutdownHandler;
	}

	public Handler getSnapshotHandler() {
		return snapshotHandler;
	}

	public void setSnapshotHandler(Handler snapshotHandler) {
		this.snapshotHandler = snapshotHandler;
	}

	public boolean isSnapshotRequestReceived() {
		return snapshotRequestReceived;
	}

	public void setSnapshotRequestReceived(boolean snapshotRequestReceived) {
		this.snapshotRequestReceived = snapshotRequestReceived;
	}

	public int getPos1() {
		return pos1;
	}

	public void setPos1(int pos1) {
		this.pos1 = pos1;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * The timer index is a float: an int passed to the setter widens, so 3 becomes 3.0f, while int
	 * values above 16777216 (2^24) can round to the nearest representable float.
	 */
	public float getM_nTimerIndex() {
		return m_nTimerIndex;
	}

	public void setM_nTimerIndex(float m_nTimerIndex) {
		this.m_nTimerIndex = m_nTimerIndex;
	}

	public boolean isM_bSwapToVolt() {
		return m_bSwapToVolt;
	}

	public void setM_bSwapToVolt(boolean m_bSwapToVolt) {
		this.m_bSwapToVolt = m_bSwapToVolt;
	}

	public boolean isM_bSwapToCurr() {
		return m_bSwapToCurr;
	}

	public void setM_bSwapToCurr(boolean m_bSwapToCurr) {
		this.m_bSwapToCurr = m_bSwapToCurr;
	}

	public int getM_GraphCount() {
		return m_GraphCount;
	}

	public void setM_GraphCount(int m_GraphCount) {
		this.m_GraphCount = m_GraphCount;
	}

	public int getTrendGlobalSpinnerPos() {
		return trendGlobalSpinnerPos;
	}

	public void setTrendGlobalSpinnerPos(int trendGlobalSpinnerPos) {
		this.trendGlobalSpinnerPos = trendGlobalSpinnerPos;
	}

	public float getM_PrevMaxCurrentScale() {
		return m_PrevMaxCurrentScale;
	}

	public void setM_PrevMaxCurrentScale(float m_PrevMaxCurrentScale) {
		this.m_PrevMaxCurrentScale = m_PrevMaxCurrentScale;
	}

	public boolean isTrendInitialisationFlag() {
		return trendInitialisationFlag;
	}

	public void setTrendInitialisationFlag(boolean trendInitialisationFlag) {
		this.trendInitialisationFlag = trendInitialisationFlag;
	}

	private Handler trendHandler=null;
    
    //Handler to check the shutdown transfer status
    private Handler shutdownHandler=null;
    // Handler to check the snapshot transfer status
    private Handler snapshotHandler=null;
    
	// flag to check for transferring snapshot and trend
    private boolean snapshotRequestReceived;
	
    /**
     * pos1 and count start at 0, and the setters accept any int, negative included, with no range
     * check.
     */
    private int pos1;
	private int count;
    
	private float m_nTimerIndex;

	// flag for scroll indication
	private boolean m_bSwapToVolt;
	private boolean m_bSwapToCurr;

	// to store graph count
	private int m_GraphCount;
	// to hold the spinner pos
	private int trendGlobalSpinnerPos;
	
	private float m_PrevMaxCurrentScale;
	
	private boolean trendInitialisationFlag;
}
