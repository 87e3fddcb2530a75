/*
 * Gathers in one interface the fixed values the rest of the program shares: request and dialog
 * codes, preference keys and display labels, the numeric message, table, status and error codes
 * named OHCO, and the pixel geometry and colours used for charts. It holds no state and no
 * behaviour; every field is implicitly public, static and final, so classes either implement the
 * interface or qualify the names. Several groups are index runs whose size is also recorded here
 * as a separate count, such as the phase, power-type, status and error counts, so a group and its
 * count must be edited together. Because these primitive and String fields are compile-time
 * constants, Java inlines their values into each class that uses them, so changing a value means
 * recompiling those classes too.
 */
package com.syrirel.bluetooth;

public interface FPVConstants
	{

	//Request codes
	public static final int REQUEST_ENABLE_BT 								= 0;
	/**
	 * The Bluetooth request codes 0 and 1, the insert codes 10 and 11 and the file and memory
	 * dialog codes 100 to 102 are all distinct, so a single result handler can tell every request
	 * apart by its code alone; keep new codes out of these values.
	 */
	public static final int REQUEST_CONNECT_BT 								= 1;
	public static final int DOWNLOAD_FILEDLG								= 100;
	public static final int DELETE_FILEDLG									= 101;
	public static final int SDMEMORY_VIEWDLG								= 102;	
	public static final int INSERT_TEXT									= 10;
	public static final int INSERT_FILE									= 11;	
	/**
	 * Name of the preferences store; the key strings that follow are looked up inside it.
	 */
	public static final String PREFERENCES_FILE								= "SpinnerPrefs";
	public static final String Selected_Language							= "Selected_Language";
	public static final String Selected_Phase								= "Selected_Phase";
	/**
	 * Selected_Language1 and Selected_Phase1 hold exactly the same text as Selected_Language and
	 * Selected_Phase, so both pairs of names read and write the same two preference entries.
	 */
	public static final String Selected_Language1							= "Selected_Language";
	public static final String Selected_Phase1								= "Selected_Phase";	
	public static final String NOTES										= "notes.txt";
	public static final String PROPERTY_DELIMITER 							= "=";
	public static final String SELECTION_KEY 								= "Selection";
	public static final String POSITION_KEY 								= "Position";
	/**
	 * Built by joining key and delimiter, giving "Selection=" (10 characters) and "Position=" (9
	 * characters); for example, removing the 9-character POSITION_MARKER from the front of
	 * "Position=3" leaves "3".
	 */
	public static final String SELECTION_MARKER 							= SELECTION_KEY + PROPERTY_DELIMITER;
	public static final String POSITION_MARKER 								= POSITION_KEY + PROPERTY_DELIMITER;
	public static final int DEFAULT_POSITION								= 2;
	public static final int IDS_STR_WRITEDATA_ERROR									= 1;
	public static final int IDS_NO_DATA_AVAIL_IN_SEL_RANGE							= 2;
	public static final String IDS_STR_MSG_NOT_IMPLEMENTED					= "Message or Feature Not Implemented";
	/**
	 * These four dialog ids form one run from 0 to 3; DATE_DIALOG_ID further down is also 1, the
	 * same as TO_DATE_DIALOG_ID, so the two cannot both be case labels of one switch, since Java
	 * rejects duplicate case labels.
	 */
	public static final int FROM_DATE_DIALOG_ID							= 0;
	public static final int TO_DATE_DIALOG_ID							= 1;
	public static final int FROM_TIME_DIALOG_ID							= 2;
	public static final int TO_TIME_DIALOG_ID								= 3;
	// Setup steps
	public static final int CLOCK_SETUP_INIT								= 0;
	/**
	 * The setup steps form one run from 0 (CLOCK_SETUP_INIT) to 9 (CLOCK_SETUP_CONFIG) with no
	 * gaps or repeats, so adding a step in the middle means renumbering every step after it.
	 */
	public static final int PROBE_SETUP_INIT								= 1;
	public static final int IPADDR_SETUP_INIT								= 2;
	public static final int DESCRIPTION_SETUP_INIT							= 3;
	public static final int NOMINAL_SETUP_INIT								= 4;
	public static final int PHASESWAP_SETUP_INIT							= 5;
	public static final int VOLTS_SETUP_INIT								= 6;
	public static final int NAME_SETUP_INIT									= 7;
	public static final int SNAPSHOT_SETUP_INIT								= 8;
	public static final int CLOCK_SETUP_CONFIG								= 9;
	// Shape flags
	public static final int TRIANGLE_FLAG									= 1;
	/**
	 * The shape flags run from 1 to 5, and none of them uses 0.
	 */
	public static final int RECTANGLE_FLAG									= 2;
	public static final int RECT_CIRCLE_FLAG								= 3;
	public static final int CIRCLE_FLAG										= 4;
	public static final int CENTER_RECT_FLAG								= 5;
	public static final int FREQ_SAMPLES									= 60;
	public static final int DATE_DIALOG_ID									= 1;
	/**
	 * CURRENT and VOLTAGE are 0 and 1, a two-way selector kept apart from the phase index sets
	 * below.
	 */
	public static final int CURRENT											= 0;
	public static final int VOLTAGE											= 1;
	public static final String FREQUENCY									= "FREQUENCY";
	public static final String NOMINAL_VOLT									= "NOMINAL_VOLT";
	public static final String POWERTYPE									= "POWERTYPE";
	/**
	 * METER_LEFT is -1, so the meter box starts one pixel left of the origin and spans 251 pixels
	 * across (from -1 to 250) and 279 down (from 1 to 280).
	 */
	public static final int METER_LEFT										= -1;
	public static final int METER_RIGHT									= 250;
	public static final int METER_TOP										= 1;
	public static final int METER_BOTTOM									= 280;
	public static final int LEFT											= 200;
	public static final int TOP											= 300;
	public static final int RIGHT											= 400;
	public static final int BOTTOM											= 300 ;
	public static final int PTOP											= 440;
	public static final int PBOTTOM										= 490;
	/**
	 * PI is rounded to 3.142 and stored as a float, while M_PI below is Math.PI; the two differ by
	 * about 0.0004, so an angle worked out with one will not exactly match the same angle worked
	 * out with the other.
	 */
	public static final float PI											= (float) 3.142;
	public static final float MIDY											= 330;
	public static final int CTOP											= 220;
	public static final int CBOTTOM										= 270;

	public static final int ACONST											= 91;
	public static final int VCONST											= 114;	
	public static final int ALEFT1											= 310;
	public static final int ALEFT2											= 400;
	public static final int ALEFT3										= 520;

	public static final int VLEFT											= 0;
	public static final int VTOP											= 0;
	public static final int VLEFT1											= 10;
	public static final int VLEFT2											= 100;
	public static final int VLEFT3											= 220;
	public static final int VRIGHT											= 145;
	/**
	 * 170 is the midpoint of PHASOR_LEFT 70 and PHASOR_RIGHT 270, and likewise of PHASOR_TOP and
	 * PHASOR_BOTTOM, so this point sits at the centre of the phasor box.
	 */
	public static final int CENTER_PTX										= 170;
	public static final int CENTER_PTY 									= 170;
	/**
	 * With the centre at 170, RADIUS3 reaches from 170 - 100 = 70 to 170 + 100 = 270, the phasor
	 * box edges, while RADIUS1 and RADIUS2 give the smaller rings inside it.
	 */
	public static final int RADIUS1 										= 40;
	public static final int RADIUS2 										= 70;
	public static final int RADIUS3 										= 100;

	public static final int DATA_20 											= 20;	
	public static final int DATA_32 											= 32;
	public static final int DATA_132 											= 132;
	public static final int DATA_164 											= 164;
	public static final int DATA_336 											= 336;
	public static final int DATA_ERROR 										= -1;
	/**
	 * FIELD_ and MESSAGE_ values are separate sets that overlap numerically (FIELD_COMPLETE and
	 * MESSAGE_BODY are both 1), so a result must only be compared against constants from its own
	 * set.
	 */
	public static final int FIELD_INCOMPLETE 								= 0;
	public static final int FIELD_COMPLETE 									= 1;
	public static final int MESSAGE_BODY 									= 1;
	public static final int MESSAGE_COMPLETE 								= 2;
	public static final int MESSAGE_NOT_COMPLETE 							= 3;
	/**
	 * The phase states use 0, 1, 2 and then skip to 4 for ERROR_IN_PROCESS; 3 is not part of this
	 * set.
	 */
	public static final int PHASE_SELECTED   								= 0;
	public static final int PHASE_NOTSELECTED 								= 1;
	public static final int PHASE_NOTAVAILABLE 								= 2;
	public static final int ERROR_IN_PROCESS 								= 4;
	/**
	 * The current indices 5 to 9 sit directly after the voltage indices 0 to 4 below, so together
	 * they cover 0 to 9, the ten slots counted by TOTAL_NO_PHASES; subtracting 5 maps a current
	 * index onto the matching voltage index, for example NEUTRAL_A 8 - 5 = 3 = NEUTRAL_V.
	 */
	public static final int  PHASE_A1 										= 5;
	public static final int  PHASE_A2 										= 6;
	public static final int  PHASE_A3 										= 7;
	public static final int  NEUTRAL_A 										= 8;
	public static final int  GROUND_A 										= 9;
	public static final int  PHASE_V1 										= 0;
	public static final int  PHASE_V2 										= 1;
	public static final int  PHASE_V3 										= 2;
	public static final int  NEUTRAL_V 										= 3;
	public static final int  GROUND_V 										= 4;
	/**
	 * Six label sets follow (plain, delta, US wye, US delta, US and wye), each with five names V1
	 * to V5, the same count as MAX_NO_PHASES_VOLTAGE; the fourth and fifth names are "N" or "NG"
	 * and "G" in every set.
	 */
	public static final String IDS_STR_V1_NAME 							    = "L1";
	public static final String IDS_STR_V2_NAME 							    = "L2";
	public static final String IDS_STR_V3_NAME 							    = "L3";
	public static final String IDS_STR_V4_NAME 							    = "N";
	public static final String IDS_STR_V5_NAME 							    = "G";
	public static final String IDS_STR_DELTA_V1_NAME 						= "L1L2";
	public static final String IDS_STR_DELTA_V2_NAME 						= "L2L3";
	public static final String IDS_STR_DELTA_V3_NAME 						= "L3L1";
	public static final String IDS_STR_DELTA_V4_NAME 						= "N";
	public static final String IDS_STR_DELTA_V5_NAME 						= "G";
	public static final String IDS_STR_US_WYE_V1_NAME 						= "AN";
	public static final String IDS_STR_US_WYE_V2_NAME 						= "BN";
	public static final String IDS_STR_US_WYE_V3_NAME 						= "CN";
	public static final String IDS_STR_US_WYE_V4_NAME 						= "NG";
	public static final String IDS_STR_US_WYE_V5_NAME 						= "G";	
	public static final String IDS_STR_US_DELTA_V1_NAME 					= "AB";
	public static final String IDS_STR_US_DELTA_V2_NAME 					= "BC";
	public static final String IDS_STR_US_DELTA_V3_NAME 					= "CA";
	public static final String IDS_STR_US_DELTA_V4_NAME 					= "N";
	public static final String IDS_STR_US_DELTA_V5_NAME 					= "G";
	public static final String IDS_STR_US_V1_NAME 							= "A";
	public static final String IDS_STR_US_V2_NAME 							= "B";
	public static final String IDS_STR_US_V3_NAME 							= "C";
	public static final String IDS_STR_US_V4_NAME 							= "N";
	public static final String IDS_STR_US_V5_NAME 							= "G";
	public static final String IDS_STR_WYE_V1_NAME 							= "L1N";
	public static final String IDS_STR_WYE_V2_NAME 							= "L2N";
	public static final String IDS_STR_WYE_V3_NAME 							= "L3N";
	public static final String IDS_STR_WYE_V4_NAME 							= "NG";
	public static final String IDS_STR_WYE_V5_NAME 							= "G";	
	/**
	 * Eleven power-type labels, matching OHCO_NUM_POWER_TYPES, but they are declared in a
	 * different order from the OHCO_PT_ codes: the single-phase label is third here while
	 * OHCO_PT_SINGLE_PHASE is 0x00, so a label table cannot be built simply in this declaration
	 * order and indexed by the code.
	 */
	public static final String IDS_STR_POWER_WYE 							= "3-ph Wye";
	public static final String IDS_STR_POWER_DELTA 							= "3-ph Delta";
	public static final String IDS_STR_POWER_SINGLE_PHASE					= "1-ph with Neutral";
	public static final String IDS_STR_POWER_TWO_ELEMENT					= "2 Element Delta";
	public static final String IDS_STR_POWER_TWO_HALF_ELEMENT				= "2 1/2 Element Wye";
	public static final String IDS_STR_POWER_SPLIT_SINGLE_PHASE				= "1-ph Split Phase";	
	public static final String IDS_STR_POWER_HIGH_LEG_DELTA 				= "3-ph High Leg";
	public static final String IDS_STR_POWER_OPEN_DELTA 					= "3-ph Open Leg";
	public static final String IDS_STR_POWER_CORNER_GROUNDED				= "Corner Grounded";
	public static final String IDS_STR_POWER_SINGLE_PHASE_IT				= "1-ph IT No Neutral";
	public static final String IDS_STR_POWER_WYE_IT		 					= "3-ph IT";
	/**
	 * Declared as short rather than int, these five indices run 0 to 4.
	 */
	public static final short  PHASE_1 										= 0;
	public static final short  PHASE_2 										= 1;
	public static final short  PHASE_3 										= 2;
	public static final short  PHASE_4 										= 3;
	public static final short  PHASE_5 										= 4;
	public static final int MAXGRAPHS_TREND									= 10;

	/**
	 * OHCO_DFT_VN is declared last but its value is 3, so the nine indices still run 0 to 8 with
	 * no gap, which is the count held in DFT_PHASES.
	 */
	public static final int OHCO_DFT_VA										= 0;
	public static final int OHCO_DFT_VB    									= 1;
	public static final int OHCO_DFT_VC    									= 2;
	public static final int OHCO_DFT_VG    									= 4;
	public static final int OHCO_DFT_IA    									= 5;
	public static final int OHCO_DFT_IB    									= 6;
	public static final int OHCO_DFT_IC    									= 7;
	public static final int OHCO_DFT_IN    									= 8;
	public static final int OHCO_DFT_VN    									= 3;
	/**
	 * Matches the five status codes OHCO_STATUS_OK to OHCO_STATUS_NO_DATA, which run 0 to 4.
	 */
	public static final int OHCO_NUM_STATUS 								= 5;

	/**
	 * The highest table type code declared here is OHCO_TTYP_ANN_MEAS_DESC at 62, so every code
	 * fits below this count of 63.
	 */
	public static final int OHCO_NUM_TABLE_TYPES 							= 63;
	/**
	 * 0xFFFF is 65535, the largest unsigned 16-bit value, held as a long so it stays positive in
	 * comparisons; the largest fixed size here, SIZE_OHCO_TBL_RAW_IMPULSE at 61460, fits under it.
	 */
	public static final long OHCO_MAX_TABLE_SIZE 							= 0xFFFFL;
	public static final int OHCO_TTYP_NONE 								= 	0x00;
	public static final int OHCO_TTYP_WAVEFORM 							= 0x01;
	public static final int OHCO_TTYP_HARMONICS  							= 0x02;
	public static final int OHCO_TTYP_POWER_SETTINGS 						= 0x03;
	public static final int OHCO_TTYP_DATA_TYPES 							= 0x04;
	public static final int OHCO_TTYP_DIRECTORY_FILE 						= 0x05;
	public static final int OHCO_TTYP_RAW_IMPULSE 							= 0x06;
	public static final int OHCO_TTYP_ASCII_STRING 							= 0x07;
	public static final int OHCO_TTYP_BYTES 								= 0x08;
	public static final int OHCO_TTYP_ERROR 								= 0x09;
	/**
	 * 0x2e is 46 in decimal, while the version-2 code 60 is written in decimal; table codes mix
	 * both notations, so check both forms when looking for a free code.
	 */
	public static final int OHCO_TTYP_ZRMS_DISTURBANCE 						= 0x2e;
	public static final int OHCO_TTYP_ZRMS_DIST_VER2 						= 60;
	public static final int SIZE_OHCO_TBL_ZRMS_DISTURBANCE 			= 44 ;
	public static final int SIZE_OHCO_TBL_RAW_RMS 						= 156 ;
	public static final int SIZE_OHCO_TBL_RUNNING_CAL 					= 156;
	public static final int OHCO_TTYP_METERS 								= 0x0a;
	public static final int SIZE_OHCO_TBL_METERS 						= 848 ; 
	public static final int OHCO_TTYP_RMS_SUMMARY 							= 0x0b;
	public static final int OHCO_TTYP_SNAPSHOT_BEGIN 						= 0x0c;
	/**
	 * 0x0d, the value between SNAPSHOT_BEGIN and SNAPSHOT_END, is taken by OHCO_TTYP_FILE_NAME
	 * declared further down.
	 */
	public static final int OHCO_TTYP_SNAPSHOT_END 							= 0x0e;
	public static final int OHCO_TTYP_TREND 								= 0x0f;
	public static final int OHCO_TTYP_UNIT_NAME 							= 0x10;
	public static final int OHCO_TTYP_CANCEL 								= 0x11;
	public static final int OHCO_TTYP_INTERHARMONICS 						= 0x12;
	
    /**
     * Unit suffixes for current, voltage and frequency readings.
     */
    public static final String  IDS_STR_ABBR_CURRENTUNIT 					= "A";
	public static final String  IDS_STR_ABBR_VOLTAGEUNIT  					= "V";
	public static final String  IDS_STR_FREQUENCYUNIT 						= "Hz";
	
	public static final int SIZE_OHCO_TTYP_CANCEL 							= 4;
    public static final int OHCO_TTYP_FILE_NAME 							= 0x0d;
//Calibration Record Type
    public static final int OHCO_TTYP_CAL_VOLTAGE 							= 0x13;
    public static final int OHCO_TTYP_CAL_CURRENT 							= 0x14;
    public static final int OHCO_TTYP_CAL_IMPULSE 							= 0x15;
    public static final int OHCO_TTYP_CAL_ROGOWSKI 							= 0x16;
    public static final int OHCO_TTYP_CAL_RT_VOLT 							= 0x35;
    public static final int OHCO_TTYP_CAL_RT_CURR 							= 0x36;
    public static final int OHCO_TTYP_CAL_RT_ROG 							= 0x37;
    
	/**
	 * 0x17 to 0x19 are 23 to 25 in decimal; the decimal codes that follow (50, 51, 56, 59, 61)
	 * fill gaps elsewhere in the 0 to 62 table code range.
	 */
	public static final int OHCO_TTYP_RMS_DISTURBANCE 						= 0x17;
	public static final int OHCO_TTYP_WAVE_DISTURBANCE 						= 0x18;
    public static final int OHCO_TTYP_IMPULSE_DISTURBANCE 					= 0x19;
    public static final int OHCO_TTYP_INSTALL_BIN 							= 50;
    public static final int OHCO_TTYP_RAW_RMS 								= 51;
    public static final int OHCO_TTYP_RUNNING_CAL 							= 56;
    public static final int OHCO_TTYP_FLICKER_INST 							= 59;
    public static final int OHCO_TTYP_DEMAND_POWER 							= 61;
    public static final int SIZE_OHCO_TTYP_RMS_DISTURBANCE 					= 4;
    public static final int SIZE_OHCO_TTYP_WAVE_DISTURBANCE 				= 4;
    public static final int SIZE_OHCO_TTYP_IMPULSE_DISTURBANCE 				= 4;
    public static final int SIZE_OHCO_TBL_RMS_SUMMARY 						= 24;
    public static final int SIZE_OHCO_RMS_SUMMARY_SAMPLE 					= 72;
    public static final int SIZE_OHCO_TBL_WAVEFORM 							= 16; 
	public static final int TBL_HEADER 								= 0; 
	public static final int TBL_SAMPLE 								= 2; 
	public static final int SIZE_OHCO_WAVE_SAMPLE 							= 40;  
	/**
	 * The largest fixed table size in this interface, and still under OHCO_MAX_TABLE_SIZE of
	 * 65535.
	 */
	public static final int SIZE_OHCO_TBL_RAW_IMPULSE 						= 61460;
	public static final int SIZE_OHCO_TBL_HARMONICS 						= 16;
	public static final int TBL_DATA 									= 0;
	public static final int SIZE_OHCO_HARMONIC 								= 64; 
	public static final int SIZE_OHCO_TBL_DATA_TYPES 						= 12;
	public static final int SIZE_OHCO_TBL_VERSION 							= 16;
	public static final int SIZE_OHCO_TBL_ERROR 							= 20;
	public static final int SIZE_OHCO_TBL_INSTALL_BIN 						= 220;
	/**
	 * The version table codes are scattered between 37 and 58 rather than running in one block, so
	 * none can be derived from another by adding an offset.
	 */
	public static final int OHCO_TTYP_VER_SERIAL_NO 						= 45;
	public static final int OHCO_TTYP_VER_SDCORE 							= 48;
	public static final int OHCO_TTYP_VER_BOOTROM 							= 57;
	public static final int OHCO_TTYP_VER_BSP 								= 58;
	public static final int OHCO_TTYP_VER_CPU 								= 37;
	public static final int OHCO_TTYP_VER_DSP 								= 38;
	public static final int OHCO_TTYP_VER_FPGA 								= 39;
	public static final int OHCO_TTYP_VER_BT 								= 40;
	public static final int OHCO_TTYP_VER_SMON 								= 41;
	public static final int OHCO_TTYP_VER_OHCO 								= 42;
	public static final int OHCO_TTYP_VER_SRAM_CPU 							= 43;
	public static final int OHCO_TTYP_VER_SRAM_DSP 							= 44;
	public static final int OHCO_TTYP_VER_PARAMROM 							= 52;

	public static final int HEADER 											= 0; 
	public static final int CON 											= 2;	
	public static final int NOM_VOLT 										= 100;	
	/**
	 * 1000 lies far above every table code, all of which are below 63, so this marker can never
	 * collide with a real table type.
	 */
	public static final int OHCO_TTYP_INVALID 								= 1000;
	/**
	 * Matches the fourteen OHCO_VPH_ indices, which run 0 to 13.
	 */
	public static final int VRMS_PHASES 									= 14; 
	public static final int P_PHASES 										= 7; 
	public static final int TOTAL_NO_PHASES									= 10;
	public static final int I_PHASES 										= 5;
	public static final int ILOAD_PHASES 									= 3;
	public static final int SUM_PHASES 										= 3; 
	public static final int ZRMS_PHASES 									= 7; 
	/**
	 * Matches the eight OHCO_HARM_ indices, which run 0 to 7.
	 */
	public static final int HARM_PHASES 									= 8; 
	public static final int DFT_PHASES 										= 9;
	public static final int SIZE_OHCO_TBL_POWER_SETTINGS 					= 132 ;	
    /*start of definition for OHCO_ERROR_MESSAGES*/
	public static final int OHCO_NUM_ERRORS 							= 27;
		/*error messages sent in ohco messages format*/
	public static final int OHCO_ERROR_NO_SESSION							= -1;		//no session
	public static final int OHCO_ERROR_INVALID_PARAM						= -2;		//wrong locking param
	public static final int OHCO_ERROR_DUPLICATE_SESSION					= -3;		//someone tried to relock
	public static final int OHCO_ERROR_NO_PERIODIC_UPDATE					= -4;		// timer ad/hoc update not defined for given element
	public static final int OHCO_ERROR_NOT_LOCKED							= -5;		//invalid since ne one locked
	public static final int OHCO_ERROR_INVALID_MESSAGE						= -6;		//invalid cmd during lockd
	public static final int OHCO_ERROR_LOST_SYNC							= -7;		//bad packet
	public static final int OHCO_ERROR_NO_SD_CARD							= -8;		//no card there
	public static final int OHCO_ERROR_SD_CARD_UNFORMATTED					= -9;		//no valid part table
	public static final int OHCO_ERROR_WRITE_PROTECT						= -10;		//not allow for save to read only
	public static final int OHCO_ERROR_NO_SPACE								= -11;		//disk is full
	public static final int OHCO_ERROR_DISK_ERROR							= -12;		//sd layer returned error
	public static final int OHCO_ERROR_PROM									= -13;		//dsp flash problem
	public static final int OHCO_ERROR_DSP_TIMEOUT							= -14;		//didn't response promtly
	public static final int OHCO_ERROR_NOT_IDLE								= -15;		//not in idle desired state
	public static final int OHCO_ERROR_NOT_OPER								= -16;		//unable to operate
	public static final int OHCO_ERROR_IMPULSE_TIMEOUT						= -17;		//impulse/click transient collection timeout
	public static final int OHCO_ERROR_NOT_IMPLEMENTED						= -18;		//feature not implemented
	public static final int OHCO_ERROR_FILE_EXIST							= -19;      //file exisitng
	public static final int OHCO_ERROR_FILE_FORMAT							= -20;		//file format not valid
	public static final int OHCO_ERROR_CHECKSUM								= -21;		//file failed checksum
	public static final int OHCO_ERROR_FILE_ERROR							= -22;		//encountered file error
	public static final int OHCO_ERROR_ERROR								= -23;		//encountered unknown error
	public static final int OHCO_ERROR_I2C									= -24;		//I2C is not working
	/* Debug/development specific errors */
	public static final int OHCO_ERROR_MALLOC								= -25;		//malloc failed
	public static final int OHCO_ERROR_SELFTEST								= -26;		//selftest failed
	public static final int OHCO_ERROR_DOWNGRADE_INVALID					= -27;		//downgrade fw version invalid
	/* end of define for OHCO_ERROR_MESSAGES*/
	
	public static final int OHCO_MTYP_HELLO									= 0x01;
	public static final int OHCO_MTYP_LIVE_DATA								= 0x03;
	/**
	 * OHCO_MTYP_CANCEL below is also 4, so these two message types cannot both be case labels of
	 * one switch.
	 */
	public static final int OHCO_MTYP_STOP_LIVE_UPDATE						= 0x04;
	public static final int OHCO_MTYP_POWER_SETTINGS						= 0x05;
	public static final int OHCO_MTYP_SELFTEST								= 36;
    public static final int OHCO_MTYP_SNAPSHOT								= 34;
    
    public static final int OHCO_MTYP_HELLO_REPLY							= 41;	//in answer to hello
    /*Calibration Messages*/
    public static final int OHCO_MTYP_CALIBRATE								= 6;
    public static final int OHCO_MTYP_CAL_MODE 								= 6;
    public static final int OHCO_MTYP_DATE_TIME 							= 13;
    /*Recording Messages*/
    public static final int OHCO_MTYP_RECORDING_PERIOD						= 14;
    public static final int OHCO_MTYP_DATA_SUMMARY							= 15;
    /*Annotation Messages*/    
    public static final int OHCO_MTYP_ANNOTATE 								= 16;  
    
    public static final int OHCO_MTYP_SD_DIRECTORY							= 17;
    public static final int OHCO_MTYP_SD_DOWNLOAD							= 18;
    public static final int OHCO_MTYP_UNIT_NAME								= 23;
    public static final int OHCO_MTYP_IPV4_NET_CONFIG						= 24;
    public static final int OHCO_MTYP_ZEEVO_CONSOLE 						= 10;
    public static final int OHCO_MTYP_WHOAMI								= 21;
    /*start of define for OHCO_COM/status_MESSAGES*/
	public static final int OHCO_STATUS_OK									= 0;		/*all ok*/
	public static final int OHCO_STATUS_PASSWORD_INVALID					= 1;		/*incorrect password*/
	public static final int OHCO_STATUS_IN_USE								= 2;		/*station is already locked*/
	public static final int OHCO_STATUS_CANCELED							= 3;		/*operation was canceled*/
	public static final int OHCO_STATUS_NO_DATA								= 4;		/*there is no data in time period*/	
    public static final int OHCO_MTYP_SET_PROBE_ID							= 32;
    
	public static final int SIZE_OHCO_TBL_STRING 							= 12;
    public static final int OHCO_MTYP_SET_PASSWORD							= 12;
    public static final int OHCO_MTYP_ERROR_RESPONSE						= 11;
    public static final int OHCO_MTYP_LOCK									= 2;
    public static final int OHCO_MTYP_CANCEL 								= 4; 
    public static final int OHCO_MTYP_CALIBRATION 							= 9;
    public static final int OHCO_MTYP_RAW_IMPULSE 							= 8;
    public static final int OHCO_MTYP_NONE 									= 0x00;  
    public static final int OHCO_MTYP_PARAM_ROM								= 7;
    public static final int OHCO_MTYP_DOWNLOAD 								= 20; 
    public static final int OHCO_MTYP_SMON_REG 								= 33;
    public static final int OHCO_MTYP_PEEK_POKE 							= 30;
    public static final int OHCO_MTYP_FILE_DELETE							= 31;
    public static final int OHCO_MTYP_ODIN_PARAM 							= 38; 
    /**
     * These two are table types with values 47 and 49, declared among the message types; they
     * belong to the table code range and not the message code range.
     */
    public static final int OHCO_TTYP_DOWNLOAD_INFO 			= 47;
    public static final int OHCO_TTYP_FIN 						= 49;
    
    public static final int OHCO_MTYP_RAW_RMS 								= 39;
    public static final int OHCO_MTYP_INSTALL_BIN 							= 37;
    public static final int OHCO_MTYP_ERASE_ALL 							= 22;
    public static final int OHCO_MTYP_DATA_SIZE 							= 35;
     
    public static final int OHCO_MTYP_OPERATE								= 27;
    public static final int OHCO_MTYP_BURN_BLUETOOTH						= 29;
    public static final int OHCO_MTYP_BURN_SMON								= 28;
    public static final int OHCO_MTYP_BURN_BOOTROM							= 42;
    public static final int OHCO_MTYP_IDLE									= 26;
    
//////////////////////  Table Header ///////////////////////////////////////////  
	public static final int OHCO_TABLE_HEADER_SIZE 							= 12;  
	/**
	 * 0xBA0B is 47627, above Short.MAX_VALUE of 32767; a 16-bit field read into a signed short
	 * comes out as -17909, so it has to be masked with 0xFFFF before it is compared with this
	 * value.
	 */
	public static final int OHCO_MAGIC_NUMBER 								= 0xBA0B;
	/**
	 * The firmware ids shown here lie between 1 and 13, below OHCO_NUM_FWID of 14.
	 */
	public static final short OHCO_FWID_BT							 		= 4;
	public static final short OHCO_FWID_SERIAL_NO 							= 9;
	public static final short OHCO_FWID_CPU 									= 1;
	public static final short OHCO_FWID_DSP 									= 2;
	public static final short OHCO_FWID_BSP			 						= 13;
	public static final short OHCO_FWID_OHCO 									= 6;
	 
	/**
	 * 1000 is far above every message code, all of which are below OHCO_NUM_MESSAGE_TYPES of 43,
	 * so this marker cannot collide with a real message type.
	 */
	public static final int OHCO_MTYP_INVALID								= 1000;
	
	/**
	 * The power type codes run 0x00 to 0x0a, that is 0 to 10, which gives the eleven values
	 * counted by OHCO_NUM_POWER_TYPES.
	 */
	public static final int OHCO_PT_SINGLE_PHASE							= 0x00;
	public static final int OHCO_PT_WYE										= 0x01;
	public static final int OHCO_PT_DELTA									= 0x02;
	public static final int OHCO_PT_SPLIT_SINGLE_PHASE						= 0x03;
	public static final int OHCO_PT_SINGLE_PHASE_IT							= 0x04;
	public static final int OHCO_PT_WYE_IT									= 0x05;
	public static final int OHCO_PT_HIGH_LEG_DELTA							= 0x06;
	public static final int OHCO_PT_OPEN_DELTA								= 0x07;
	public static final int OHCO_PT_CORNER_GROUNDED							= 0x08;
	public static final int OHCO_PT_TWO_ELEMENT								= 0x09;	
	public static final int OHCO_PT_TWO_HALF_ELEMENT						= 0x0a;
	/**
	 * OHCO_PH_ indices run 0 to 5, with OHCO_PH_X as the sixth entry after A, B, C, N and G.
	 */
	public static final int OHCO_PH_A										= 0;
	public static final int OHCO_PH_B										= 1;
	public static final int OHCO_PH_C										= 2;
	public static final int OHCO_PH_N										= 3;
	public static final int OHCO_PH_G										= 4;
	public static final int OHCO_PH_X										= 5;
	/**
	 * The fourteen voltage pair indices run 0 to 13 with no gaps, the size recorded in
	 * VRMS_PHASES.
	 */
	public static final int OHCO_VPH_AN										= 0;
	public static final int OHCO_VPH_BN										= 1;
	public static final int OHCO_VPH_CN										= 2;
	public static final int OHCO_VPH_NG										= 3;
	public static final int OHCO_VPH_AM										= 4;
	public static final int OHCO_VPH_BM										= 5;
	public static final int OHCO_VPH_CM										= 6;
	public static final int OHCO_VPH_AB										= 7;
	public static final int OHCO_VPH_BC										= 8;
	public static final int OHCO_VPH_CA										= 9;
	public static final int OHCO_VPH_AG										= 10;
	public static final int OHCO_VPH_BG										= 11;
	public static final int OHCO_VPH_CG										= 12;
	public static final int OHCO_VPH_GG										= 13;
	public static final int OHCO_SERIAL_NUMBER_SIZE							= 20;		/*max string length of serial number*/
	public static final int OHCO_PASSWORD_SIZE								= 20;		/*max string length of password*/

	public static final int ODIN_NUM_INPUTS									= 5;		/*5 hardware inputs: V0/1/2=external & M0/1=module*/
	public static final int ODIN_NUM_WAVE_A2DS								= 6;
	public static final int ODIN_NUM_IMP_A2DS								= 5;		/*am18x used as impulse/click system*/
	public static final int OHCO_COMMON_HEADER_SIZE							= 8;
	/**
	 * Evaluates to 8 + 24 = 32; the 24 is written as a literal and does not refer to
	 * OHCO_EXTENDED_HEADER_SIZE, so changing that constant leaves this total unchanged.
	 */
	public static final int OHCO_HEADER_SIZE								= (OHCO_COMMON_HEADER_SIZE + 24);

    /**
     * The annotation record codes are 26 to 36 (with 30, 33 to 36 declared further down), and 62
     * for OHCO_TTYP_ANN_MEAS_DESC.
     */
    public static final int OHCO_TTYP_ANN_RECORD_ON 						= 26;
    public static final int OHCO_TTYP_ANN_RECORD_OFF 						= 27;
    public static final int OHCO_TTYP_ANN_UPS_ON 							= 28;
    public static final int OHCO_TTYP_ANN_UPS_OFF 							= 29;
    public static final int OHCO_TTYP_ANN_START 							= 31;    
    public static final int OHCO_TTYP_ANN_STOP 								= 32;
    
    public static final int OHCO_NUM_POWER_TYPES 							= 11;
    public static final int OHCO_EXTENDED_HEADER_SIZE 						= 24;
	public static final int MAX_HISTOGRAMS  								= 50;
    public static final int SIZE_OHCO_TBL_FIN 								= 64;
    public static final int SIZE_OHCO_TBL_DIRECTORY_FILE 					= 20;
    public static final int SIZE_OHCO_TBL_INTERHARMONICS 					= 16;
    public static final int SIZE_OHCO_TBL_DOWNLOAD_INFO 					= 40;
    public static final int OHCO_VERSION_MAJOR 								= 3;
    public static final int SIZE_OHCO_TBL_CALIBRATION 						= 60;
    public static final int SIZE_OHCO_TBL_CAL_RUNTIME 						= 52;
    public static final int SIZE_OHCO_TBL_ANNOTATION 						= 12;   
    
    public static final int OHCO_MTYP_VERSIONS 								= 19;
    
    public static final int	OHCO_MTYP_SHUTDOWN								= 25 ;
    public static final int	OHCO_MTYP_RUNNING_CAL							= 40 ;    
    
    public static final int OHCO_TTYP_ANN_TEXT 								= 33;
    public static final int OHCO_TTYP_ANN_FILE 								= 34;
    public static final int OHCO_TTYP_ANN_TIME_CHANGE 						= 36;
    public static final int OHCO_TTYP_ANN_POWER_SETTING 					= 30;    
    public static final int OHCO_TTYP_ANN_PROBE_CHANGE 						= 35;
    public static final int SIZE_OHCO_TBL_TREND 							= 11320;
    
    /**
     * The plot spans 560 - 35 = 525 pixels across, the same value as the WIDTH float below.
     */
    public static final int XMIN = 35;
    public static final int XMAX = 560;
    public static final int YMIN = 0;
    public static final int YMAX = 660;
    
    /**
     * The harmonic plot shares the main plot's horizontal span of 35 to 560 but stops at 620
     * vertically instead of 660.
     */
    public static final int HARM_XMIN = 35;
    public static final int HARM_XMAX = 560;
    public static final int HARM_YMIN = 0;
    public static final int HARM_YMAX = 620;
    
    public static final int PHASOR_YMIN = 1;
    public static final int PHASOR_YMAX = 340;
    public static final int PHASOR_XMIN = 1;
    public static final int PHASOR_XMAX = 339;
    
    /**
     * Half of this width, 300, is the value of CENTERPTX and CENTERPTY further down.
     */
    public static final int TOTAL_WIDTH = 600;
    
	public static final int OHCO_HARM_VA    =0;
	public static final int OHCO_HARM_VB    =1;
	public static final int OHCO_HARM_VC    =2;
	public static final int OHCO_HARM_VN    =3;
	public static final int OHCO_HARM_IA    =4;
	public static final int OHCO_HARM_IB    =5;
	public static final int OHCO_HARM_IC    =6;
	public static final int OHCO_HARM_IN    =7;
	
	public static final int SIZE_OHCO_TBL_ANN_PROBE_CHANGE = 16;  
	public static final int MAX_CONNECTION_TERMINALS = 5;
	public static final int MAX_POINTS_TOBE_PLOTTED = 300;
	public static final short OHCO_FWID_BOOTROM = 12;
	public static final short OHCO_FWID_FPGA = 3;
	public static final short OHCO_FWID_SD_CORE = 10;
	/**
	 * The firmware ids shown earlier stay below this count, the highest being OHCO_FWID_BSP at 13.
	 */
	public static final short OHCO_NUM_FWID = 14;
	/**
	 * The highest message code declared here is OHCO_MTYP_BURN_BOOTROM at 42, just below this
	 * count.
	 */
	public static final int OHCO_NUM_MESSAGE_TYPES = 43;
	public static final int OHCO_TTYP_ANN_MEAS_DESC = 62;
	public static final int OHCO_NUM_LIVE_DATA_TYPES = 6;
	/**
	 * The time zone states are 0 for unknown, 1 for standard and 2 for daylight.
	 */
	public static final int TIME_ZONE_ID_STANDARD = 1;
	public static final int TIME_ZONE_ID_DAYLIGHT = 2;
	public static final int TIME_ZONE_ID_UNKNOWN = 0;
	/**
	 * Twelve, the difference between the 12-hour and 24-hour clocks, kept next to the AM and PM
	 * markers; for example, 3 marked PM plus 12 is 15.
	 */
	public static final int addhour = 12;
	public static final String strAM = "AM";
	public static final String strPM = "PM";
	public static final int stopLivedatCount = 70;
	// Constants for graph drawing
	public static final double  M_PI_4 = Math.PI / 4;
	public static final float p_WIDTH = 200;
	public static final float WIDTH = 525;
	public static final double M_PI = Math.PI;
	/**
	 * Worked out in double as 180 / Math.PI and then cast to float, about 57.29578; for example,
	 * M_PI_4 times this value gives about 45.
	 */
	public static final float RAD_ToDEGREE = (float) (180 / M_PI);
	/**
	 * With radius 80 around the point (150, 150), the circle reaches from 70 to 230 on each axis.
	 */
	public static final int m_CenterX = 150;
	public static final int m_CenterY = 150;
	public static final int m_Radius = 80;
	public static final int m_NumWaveCycle = 2;
	/**
	 * Equals PHASOR_RIGHT 270 minus PHASOR_LEFT 70, and also PHASOR_BOTTOM minus PHASOR_TOP.
	 */
	public static final float PHASOR_WIDTH = (float) 200;
	public static final int PHASOR_TOP = 70;
	public static final int PHASOR_BOTTOM = 270;
	public static final int PHASOR_LEFT = 70;
	public static final int PHASOR_RIGHT = 270;
	public static final int PHASOR_CONST = 87;	
	public static final int TREND_BOTTOM = 660;
	public static final int TREND_TOP = 30;
	public static final int TREND_LEFT = 30;
	public static final int TREND_RIGHT = 520;
	
	/**
	 * TREND_WIDTH is TREND_RIGHT 520 minus TREND_LEFT 30, which is 490, and TREND_HEIGHT is
	 * TREND_BOTTOM 660 minus TREND_TOP 30, which is 630; change them together with those edges.
	 */
	public static final float TREND_WIDTH = (float) 490;
	public static final float TREND_HEIGHT = (float) 630;
	
	public static final int TREND_SCALE_FACTOR_PX = 45;
	public static final int Total_points_scope = 425;
	
	public static final int VBOTTOM = 50;
	
	/**
	 * Each checkbox key spells out the name of a phase index constant above, for example
	 * "PHASE_A3" for PHASE_A3.
	 */
	public static final String PREF_CHK_A3 = "PHASE_A3";
	public static final String PREF_CHK_V3 = "PHASE_V3";
	public static final String PREF_CHK_A2 = "PHASE_A2";
	public static final String PREF_CHK_V2 = "PHASE_V2";
	public static final String PREF_CHK_A1 = "PHASE_A1";
	public static final String PREF_CHK_V1 = "PHASE_V1";
	public static final String PREF_CHK_NA = "NEUTRAL_A";
	public static final String PREF_CHK_NV = "NEUTRAL_V";
	public static final String	PREF_CHK_GA = "GROUND_A";
	/**
	 * This key text ends with a space, so it only matches a stored entry whose key includes that
	 * space; use the constant rather than retyping the text.
	 */
	public static final String	PREF_CHK_GV = "GROUND_V ";
	
	/**
	 * Radio button keys for the language and naming style options, each stored under its own name.
	 */
	public static final String PREF_ENG_RADIO = "PREF_ENG_RADIO";
	
	public static final String PREF_L1L2L3_RADIO = "PREF_L1L2L3_RADIO";
	public static final String PREF_ABC_RADIO = "PREF_ABC_RADIO";
	public static final String PREF_CHIN_RADIO = "PREF_CHIN_RADIO";
	
	public static final String PREF_ENGUS_RADIO = "PREF_ENGUS_RADIO";
	public static final String PREF_FRAN_RADIO = "PREF_FRAN_RADIO";
	public static final String PREF_DEUT_RADIO = "PREF_DEUT_RADIO";
	public static final String PREF_ITAL_RADIO = "PREF_ITAL_RADIO";
	public static final String PREF_PYCC_RADIO = "PREF_PYCC_RADIO";
	public static final String PREF_ESPAN_RADIO = "PREF_ESPAN_RADIO";
	// Color Constants
	public static final int BLACK = 0x00000000;
	/**
	 * Hex literals above 0x7FFFFFFF are negative as Java ints; WHITE is -1, so ordered comparisons
	 * between colours do not follow the hex digits.
	 */
	public static final int WHITE = 0xFFFFFFFF;
	public static final int YELLOW = 0xFFFFFF00;
	public static final int RED = 0xFFFF0000;
	public static final int GRAY = 0xFF444444;
	public static final int GREEN = 0xFF00FF00;
	public static final int BLUE = 0xFF0000FF;
	public static final int PINK = 0xFFFF00FF;
	public static final int PURPLE = 0xFF7A00F4;
	public static final int BLUE_VIOLET = 0xFF800080;
	
	public static final int MAX_NO_PHASES_CURRENT = 5;
	public static final int MAX_NO_PHASES_VOLTAGE = 5;
	
	public static final int  MAX_POINTS = 256;
	/**
	 * Worked out in double and then cast to float, about 6.2831855.
	 */
	public static final float TwoPI = (float) (2 * M_PI);
	public static final float RADIUS = 100;
	/**
	 * About Math.PI / 180, the inverse of RAD_ToDEGREE; for example, 90 times this value is about
	 * 1.5708 radians.
	 */
	public static final double angleConst = 0.017453292;
	public static final int ONE = 1;
	public static final int TWO = 2;
	public static final int CENTERPTX = 300;
	public static final int CENTERPTY = 300;	
	
	// Battery levels
	public static final int BATTERY_LOW_WARN = 10;
	public static final int BATTERY_LOW_EXIT = 5;
	// paint textsize for charts
	public static final int paint_textsize = 25;

	public static final int	ZERO 			= 0;
	public static final int BARSIZE = 3;
}
