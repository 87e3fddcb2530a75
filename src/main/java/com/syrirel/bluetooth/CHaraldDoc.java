/*
 * Holds one meter session's state in public fields: phase names and ids, swap and scaling
 * settings, CT information, recording options, stored-file entries and the flags that mark which
 * data has arrived. The constructor only fills in defaults; other code reads and sets the fields
 * directly. The swap, scaling, phase-id, CT and nominal-setting fields are static, so every new
 * instance resets them for all instances. The same defaults are written both to instance objects
 * and to these static arrays.
 */
package com.syrirel.bluetooth;

public class CHaraldDoc extends Typedefs {

	public double m_FromTime, m_ToTime;
	public long m_RMSStartTime, m_RMSEndTime;
	/**
	 * The constructor fills all ten slots. Slots 0 to 4 are named L1N, L2N, L3N, NG and G, and
	 * slots 5 to 9 are named L1, L2, L3, N and G.
	 */
	public Typedefs.PHASE_DETAILS[] m_PhaseDetails = new Typedefs.PHASE_DETAILS[10];
	public Typedefs.NOMINAL_VOLT_FREQ m_NominalVoltFreq = new Typedefs.NOMINAL_VOLT_FREQ();
	public Typedefs.PROBE_DETECT_STRING m_ProbeDetails = new Typedefs.PROBE_DETECT_STRING();
	public Typedefs.ANNOTATION m_AnnotationData = new Typedefs.ANNOTATION();
	public Typedefs.RECORDING_DETAILS m_RecordingDetails = new Typedefs.RECORDING_DETAILS();
	PLOT_DETAILS m_PlotDetails;
	public Typedefs.PHASEID phaseid = new Typedefs.PHASEID();
	/**
	 * The constructor sets both input fields to null, so these initial objects never survive
	 * construction and readers must handle null.
	 */
	public Typedefs.OHCO_INPUT_TO_PHASE m_pVInput = new Typedefs.OHCO_INPUT_TO_PHASE();
	public Typedefs.OHCO_INPUT_TO_PHASE m_pIInput = new Typedefs.OHCO_INPUT_TO_PHASE();
	public Typedefs.OHCO_CT_INFO m_CTInfo = new Typedefs.OHCO_CT_INFO();
	public Typedefs.OHCO_SCALE_FACTORS m_VScale = new Typedefs.OHCO_SCALE_FACTORS();
	public Typedefs.OHCO_SCALE_FACTORS m_IScale = new Typedefs.OHCO_SCALE_FACTORS();
	/**
	 * The constructor allocates exactly three entries and gives them placeholder text.
	 */
	public Typedefs.SDCARD_FILE_DETAILS[] m_pStoredFileDetails;

	public String m_UserCommentsStr;
	public double m_MeterTime, m_MeterDate;
	public int m_UnitNamelen;
	public String m_PowerTypeStr;

	public boolean m_RecDataAvailable;
	public boolean m_bSdDirDataAvailable;
	public boolean m_bShowSDMemoryDlg;
	public boolean m_bMeterDataAvailable;
	public boolean m_bPowerSettingDataAvl;
	public boolean m_bUserCommentsDataAvl;
	public boolean m_bSdDwnldDataAvailable;
	public boolean m_bWaveformDataAvailable;
	public boolean m_bHarmonicsDataAvailable;
	public boolean m_bDataSizeAvailable;
	public boolean m_bTblFinReceived;
	public boolean m_bDeviceLockedDone;
	public boolean m_bDeviceLockByMe;
	public int m_NumFiles;
	public int m_InuseSize;
	
	public short m_NumSamples;
	
	public boolean m_bRmsData;
	public boolean m_bDownloadDataAvl;
	
	public byte m_ReceiveBuffer;
	public int m_NumPoints;
	public float m_MeterDataFrequency;
	public int m_TblNumHarmonics;
	// Swap Dialog variables
	public static PHASE_SWAP_DETAILS[] m_PhaseVoltageSwap = new PHASE_SWAP_DETAILS[5];
	public static PHASE_SWAP_DETAILS[] m_PhaseCurrentSwap = new PHASE_SWAP_DETAILS[5];
	public static PHASE_SCALING_VALUES[] m_VoltScale = new PHASE_SCALING_VALUES[5];
	public static PHASE_SCALING_VALUES[] m_CurrentScale = new PHASE_SCALING_VALUES[5];

	/**
	 * Static copies of the per-index phase ids and CT settings, filled by the constructor
	 * alongside the instance fields.
	 */
	public static int[] Current_PHASEDID = new int[5];
	public static int[] Voltage_PHASEDID = new int[5];
	public static float[] CTInfo_scale = new float[5];
	public static int[] CTInfo_id = new int[5];
	/**
	 * This is an instance field, unlike the nominal voltage and frequency below, which are static.
	 */
	public float m_MaxCurrentScale = 1.0f;
	public static float m_NomVoltage;
	
	public static String VariableData;
	public static int AnnotationType;
	public static long DateTimeStamp = 0;
	public static String User_Comments = null;
	public static boolean Test_AutoIp = false; 
	public static long Test_IpAddress, Test_Netmask,Test_Gateway;
	public static float m_NomFreq;
	public static int m_PowerType;

	/**
	 * Field initializers run before this body, so phaseid and m_CTInfo already exist when the
	 * loops read them.
	 */
	public CHaraldDoc() {
		// Default values for CT scale and id
		for (int i = 0; i < 5; i++) {
			
			// Every CT starts with scale 0 and an id equal to its index, so id[3] is 3. The static
			// arrays receive the same values.
			m_CTInfo.scale[i] = 0.0f;
			
			m_CTInfo.id[i] = i;
			
			CTInfo_scale[i] = m_CTInfo.scale[i]; 
			CTInfo_id[i] = m_CTInfo.id[i];
		}
		m_PowerTypeStr = "";
		// These objects must be created before the names are assigned below, or those assignments
		// would fail on null entries.
		for (int i = 0; i < 10; i++) {
			m_PhaseDetails[i] = new PHASE_DETAILS();
		}
		// Each swap entry gets its own PHASEID object so the switch below can set one field in it.
		for (int i = 0; i < 5; i++) {
			m_PhaseVoltageSwap[i] = new PHASE_SWAP_DETAILS();
			m_PhaseCurrentSwap[i] = new PHASE_SWAP_DETAILS();
			m_VoltScale[i] = new PHASE_SCALING_VALUES();
			m_CurrentScale[i] = new PHASE_SCALING_VALUES();
			m_PhaseVoltageSwap[i].PhaseID = new PHASEID();
			m_PhaseCurrentSwap[i].PhaseID = new PHASEID();
		}

		m_PhaseDetails[0].PhaseName = "L1N";

		m_PhaseDetails[5].PhaseName = "L1";
		m_PhaseDetails[1].PhaseName = "L2N";
		m_PhaseDetails[6].PhaseName = "L2";
		m_PhaseDetails[2].PhaseName = "L3N";
		m_PhaseDetails[7].PhaseName = "L3";
		m_PhaseDetails[3].PhaseName = "NG";
		m_PhaseDetails[8].PhaseName = "N";
		m_PhaseDetails[9].PhaseName = "G";
		m_PhaseDetails[4].PhaseName = "G";

		// Index i sets only the PHASE_(i+1) field of its own entry; for example, i = 2 copies
		// PHASE_3. Voltage and current receive the same id, so no swap is applied at first.
		// Polarity starts uninverted for all five entries.
		for (int i = 0; i < 5; i++) {
			switch (i) {
			case 0: {
				
				m_PhaseVoltageSwap[i].PhaseID.PHASE_1 = phaseid.PHASE_1;
				m_PhaseCurrentSwap[i].PhaseID.PHASE_1 = phaseid.PHASE_1;

				Voltage_PHASEDID[i] = phaseid.PHASE_1;
				Current_PHASEDID[i] = phaseid.PHASE_1;
				break;
			}
			case 1: {
				m_PhaseVoltageSwap[i].PhaseID.PHASE_2 = phaseid.PHASE_2;
				m_PhaseCurrentSwap[i].PhaseID.PHASE_2 = phaseid.PHASE_2;

				Voltage_PHASEDID[i] = phaseid.PHASE_2;
				Current_PHASEDID[i] = phaseid.PHASE_2;
				break;
			}
			case 2: {
				m_PhaseVoltageSwap[i].PhaseID.PHASE_3 = phaseid.PHASE_3;
				m_PhaseCurrentSwap[i].PhaseID.PHASE_3 = phaseid.PHASE_3;

				Voltage_PHASEDID[i] = phaseid.PHASE_3;
				Current_PHASEDID[i] = phaseid.PHASE_3;
				break;
			}
			case 3: {
				m_PhaseVoltageSwap[i].PhaseID.PHASE_4 = phaseid.PHASE_4;
				m_PhaseCurrentSwap[i].PhaseID.PHASE_4 = phaseid.PHASE_4;

				Voltage_PHASEDID[i] = phaseid.PHASE_4;
				Current_PHASEDID[i] = phaseid.PHASE_4;
				break;
			}
			case 4: {
				m_PhaseVoltageSwap[i].PhaseID.PHASE_5 = phaseid.PHASE_5;
				m_PhaseCurrentSwap[i].PhaseID.PHASE_5 = phaseid.PHASE_5;

				Voltage_PHASEDID[i] = phaseid.PHASE_5;
				Current_PHASEDID[i] = phaseid.PHASE_5;
				break;
			}
			}
			m_PhaseVoltageSwap[i].PolarityInverted = false;
			m_PhaseCurrentSwap[i].PolarityInverted = false;
		}

		m_UnitNamelen = 0;  // no unit name is available

		m_AnnotationData.AnnotationType = 0;
		m_AnnotationData.VariableData = "";

		// Default recording settings are a one-week period with the 10-minute waveform capture
		// option.
		m_RecordingDetails.RecPeriod = RECORDING_PERIOD.ONE_WEEK;
		m_RecordingDetails.Waveform = WAVEFORM_CAPTURE.CAPTURE_WAVEFORM_10MTS;

		m_pStoredFileDetails = new SDCARD_FILE_DETAILS[3];
		for (int i = 0; i < 3; i++) {
			m_pStoredFileDetails[i] = new SDCARD_FILE_DETAILS();
		}
		// Placeholder stored file entries
		m_pStoredFileDetails[0].StoredFileName = "first week";
		m_pStoredFileDetails[0].StoredFileDate = "8/8/2004";
		m_pStoredFileDetails[0].StoredFileSize = "5 MB";

		m_pStoredFileDetails[1].StoredFileName = "first day";
		m_pStoredFileDetails[1].StoredFileDate = "8/2/2004";
		m_pStoredFileDetails[1].StoredFileSize = "2 MB";

		m_pStoredFileDetails[2].StoredFileName = "first hour";
		m_pStoredFileDetails[2].StoredFileDate = "8/1/2004";
		m_pStoredFileDetails[2].StoredFileSize = "0.5 MB";

		// These are static, so each construction restores power type 1, 208 V and 60 Hz for all
		// users of the class.
		m_PowerType = 1;
		m_NomVoltage = 208.0F;
		m_NomFreq = 60.0F;

		// power settings
		m_pVInput = null;
		// The current input is cleared in the same way as the voltage input above.
		m_pIInput = null;

		// All data-arrival and lock flags start false; other code sets them as each kind of data
		// arrives.
		m_RecDataAvailable = false;
		m_bSdDirDataAvailable = false;
		m_bShowSDMemoryDlg = false;

		m_bMeterDataAvailable = false;
		m_bPowerSettingDataAvl = false;
		m_bUserCommentsDataAvl = false;

		m_bSdDwnldDataAvailable = false;
		m_bWaveformDataAvailable = false;
		m_bHarmonicsDataAvailable = false;
		m_bDataSizeAvailable = false;

		m_bTblFinReceived = false;
		m_bDeviceLockedDone = false;
		m_bDeviceLockByMe = false;

		// Both fields hold the same epoch milliseconds, stored as a double.
		m_MeterTime = System.currentTimeMillis();
		m_MeterDate = System.currentTimeMillis();

		m_NumFiles = 0;
		m_InuseSize = 0;
		
		m_NumSamples = 0;
		m_bRmsData = false;
	}
}
