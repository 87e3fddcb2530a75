/*
 * Parses a byte stream from a metering device into shared measurement state. parseData joins each
 * chunk to any bytes left over from the previous call and drives a two-state loop: state 0 decodes
 * a 32-byte header in ExtractHeader, and state 1 decodes body tables in ExtractMessageBody. Its
 * sub-state m_TableState lets a table resume across chunks. Decoded values land in many fields,
 * most of them static and so shared by all instances. OnMsg handlers then derive meter readings,
 * waveform points, phase names, mode flags, and annotation and RMS-summary lists. The constructor
 * must run first because it allocates the elements the extractors write into.
 */
package com.syrirel.bluetooth;

import android.util.Log;

import com.syrirel.live_dataActivities.SplashScreenActivity;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Calendar;

/**
 * Class for extracting incoming data
 */

public class OhcoParser extends OhcoCommonHeader implements FPVConstants {

    private final String TAG = "OHCO_PARSER";
    /**
     * Holds the unconsumed tail of the working buffer when an extractor asked for more data.
     * parseData prepends its first m_BytesRemaining bytes to the next chunk, so a header or table
     * split between two reads is decoded as one piece.
     */
    private static byte[] TempDataPtr;
    /**
     * Cursor into the annotation list that starts at AnnotPtr. OnMsgTTypAnnotate walks it forward
     * to the last node before appending. OnMsgMTypAnnotate sets it back to null when it detaches
     * the list, and the next append then restarts the walk from the head.
     */
    public static OhcoCommonHeader.FlagLink CurrFlag;
    public static boolean AutoIp;
    /**
     * Head of the linked list of RMS summary tables, built by the type 11 table handler. The first
     * node is a fresh copy that points at the same RmsTbl as the node just created, and later
     * nodes are linked behind it through pCurrentRmsTbl.
     */
    public static RmsTblLinkList m_pStartRMSTbl;
    /**
     * Append cursor for the RMS table list. It is advanced to the last node before each append and
     * is left on the node that precedes the newest one.
     */
    public static RmsTblLinkList pCurrentRmsTbl;
    public static HighTimeFormat Start_IM_time;
    public static HighTimeFormat m_MeterTime;
    public static HighTimeFormat End_IM_time;
    private static RmsTblLinkList pRMSTblNode;
    /**
     * Table type of the annotation or event table being decoded (types 26 to 36).
     * OnMsgTTypAnnotate copies it into each FlagLink node it creates.
     */
    private static short m_AnType;
    /**
     * Largest CT scale from the last power-settings table, never below 0.1, because
     * OnMsgPowerSettings starts the search from 0.1 before comparing the five scales.
     */
    public static float m_MaxCurrentScale;
    public static float m_NomFreq;
    public static float m_NomVoltage;
    /**
     * Set by ProcessParseError and by the catch blocks. The next pass of parseData's loop clears
     * the counters and both state machines, so decoding restarts at a header.
     */
    public static boolean m_bResetParser;
    public float m_Frequency = 0;
    public short m_PowerType = 0;
    /**
     * Body length carried by the type 49 table. ExtractMessageBody also copies it into m_BodyLen,
     * so it decides when the current message counts as complete.
     */
    public long m_u32FinBodyLen = 0;
    public boolean m_bDownloadDataAvl = false;
    public boolean m_bRmsData = false;
    public String m_PowerTypeStr = "";
    public String m_UserCommentsStr = "";
    public IPA_ADDR IP_Address = new IPA_ADDR();
    public IPA_GATE IP_Gateway = new IPA_GATE();
    public IPA_NET IP_Netmask = new IPA_NET();
    public PhaseSwapDetails m_PhaseVoltageSwap[] = new PhaseSwapDetails[5];
    public PhaseSwapDetails m_PhaseCurrentSwap[] = new PhaseSwapDetails[5];
    public Macros.RECORDING_DETAILS m_RecordingDetails = new Macros.RECORDING_DETAILS();
    public Ohco_input_to_phase_t m_VMapInput = new Ohco_input_to_phase_t();
    public Ohco_input_to_phase_t m_IMapInput = new Ohco_input_to_phase_t();
    public Ohco_ct_info_t m_CTScale = new Ohco_ct_info_t();
    public Ohco_ct_info_t m_CTInfo = new Ohco_ct_info_t();
    public HOME_DATA m_pHomeVoltData[] = new HOME_DATA[5];
    public HOME_DATA m_pHomeCurrData[] = new HOME_DATA[5];
    public byte[] m_pBtExtraInfo;
    /**
     * Nine complex fundamentals from the meter table, stored as re/im pairs. OnMsgTtypeMeters
     * scales entries 0 to 4 with m_VoltScale and uses the magnitudes of entries 5 to 8 as divisors
     * for current THD. It rewrites some entries in place, so they hold derived phasors after a
     * meter table has been handled.
     */
    public Complex[]    m_FundMagPhase = new Complex[9];
    public HighTimeFormat  Temp_IM_time = new HighTimeFormat();
    /**
     * 64-bit start and end of the downloaded summary, each formed as high << 32 | low in
     * OnMsgMTypDataSum before conversion to local calendar time.
     */
    public static long m_RMSStartTime,m_RMSEndTime;
    public static long m_InuseSize = 0;
    public static long m_FileSize = 0;
    public static short m_OhcoVersion = 0;
    public static int m_Status = 0;
    public static int m_Free = 0;
    public static short m_NumFiles = 0;
    /**
     * Number of bytes parked in TempDataPtr that the next parseData call must place in front of
     * its new chunk; 0 means nothing is carried over.
     */
    public static int m_BytesRemaining = 0;
    /**
     * Body bytes consumed so far in the current message. parseData adds each body extraction to it
     * and completes the message once it reaches m_BodyLen.
     */
    public static int m_BytesExtracted = 0;
    /**
     * Body length announced by the latest header. For OHCO_MTYP_DATA_SUMMARY it is twice the
     * 32-bit field. A type 49 table can overwrite it while the body is still being read.
     */
    public static long m_BodyLen = 0;
    public static short m_Password_required = 0;
    public static byte[] m_pSerialNo = new byte[32];
    public static boolean snapshotreceived = false;
    public static int tempDataSize = 0;
    public static boolean m_bMsgCancelReceived = false;
    /**
     * Bytes still waiting in the working buffer during one parseData call, which is the leftover
     * plus the new chunk at the start and shrinks by each successful extraction.
     */
    public static int m_Datasize = 0;
    public static String odinname = "";
    /**
     * Firmware versions indexed by the slot chosen for table types 37 to 58. OnMsgTTypVersions
     * writes only indices 1 to 13.
     */
    public static long[] m_FVersions = new long[14];
    /**
     * Outer parser state: 0 expects a 32-byte header and 1 expects body tables. parseData moves it
     * between the two.
     */
    public static int m_State = 0;
    /**
     * First free slot in m_pWaveElements. The first waveform table of a pair starts at 0, the
     * second is appended after the first, and the value then equals the number of points gathered.
     */
    public static int m_Index = 0;
    public static boolean m_bUnitNameReceived = false;
    public static boolean IsDevicePasswordProtected = false;
    public static String[] Measurement_Phasename = new String[5];
    public static float[] m_Vscale = new float[5];
    public static float[] m_Iscale = new float[5];
    public static FlagLink AnnotPtr = null;
    public static OHCO_HARMONIC[] m_pHarmonic = null;
    /**
     * Plot buffers of 512 points per channel. OnMsgMtypeLiveData writes x positions 0 to 424 and y
     * values for up to the number of gathered points.
     */
    public static MECPoint[] m_PointV1 = new MECPoint[512];
    public static MECPoint[] m_PointV2 = new MECPoint[512];
    public static MECPoint[] m_PointV3 = new MECPoint[512];
    public static MECPoint[] m_PointVN = new MECPoint[512];
    public static MECPoint[] m_PointVG = new MECPoint[512];
    public static MECPoint[] m_PointI1 = new MECPoint[512];
    public static MECPoint[] m_PointI2 = new MECPoint[512];
    public static MECPoint[] m_PointI3 = new MECPoint[512];
    public static MECPoint[] m_PointIN = new MECPoint[512];
    public static MECPoint[] m_PointIG = new MECPoint[512];
    public static MECPoint[] pt = new MECPoint[10];
    public static MECPoint[] m_CurrPt = new MECPoint[10];
    public static MECPoint[] m_PrevPt = new MECPoint[10];
    /**
     * Five per-channel readings filled by OnMsgTtypeMeters. Entries 0 to 3 follow the power-type
     * mapping, and entry 4 takes voltage from m_Vrms[13] and current from m_Irms[4].
     */
    public static METER_DATA[] m_MeterData = new METER_DATA[5];
    public static PhaseScalingValues[] m_VoltScale = new PhaseScalingValues[5];
    public static PhaseScalingValues[] m_CurrentScale = new PhaseScalingValues[5];
    /**
     * Ten display slots shared by all instances, created once by the constructor. A
     * PHASE_SELECTION_STATUS of 2 marks a slot that the per-power-type helpers exclude from
     * updates.
     */
    public static PhaseDetails[] m_PhaseDetails = new PhaseDetails[10];
    private static long[] CTInfo = new long[5];
    private int m_FirmwaredID = 0;
    private long m_FirmwareVersion = 0;
    private short m_MsgTyp = 0;
    private short m_UnitNameLen = 0;
    /**
     * Fourteen RMS voltage values from the meter table, read as big-endian floats starting at byte
     * 16. The meter mapping uses indices 0 to 3, 7 to 9 and 13.
     */
    private float m_Vrms[] = new float[14];
    private float m_VPeak[] = new float[14];
    private float m_Irms[] = new float[5];
    private float m_IPeak[] = new float[5];
    private short errorcount = 0;
    private short m_NameLen = 0;
    private short m_Static_flag = 0;
    private int m_Reboot_Flag = 0;
    private int m_Recprd = 0;
    private int m_Snapprd = 0;
    private byte[] m_Password = new byte[20];
    /**
     * Inner state of ExtractMessageBody. 0 means the next bytes start a table header, and 2 means
     * the handler is inside the variable or repeated part of the current table. It is static, so
     * it survives between parseData calls.
     */
    private static int m_TableState = 0;
    /**
     * Minimum number of bytes ExtractMessageBody needs before it processes the next step. It is
     * set from m_TblSize at a table header and then to the record or payload size for state 2, so
     * a short buffer returns 0 and waits.
     */
    private static int m_FieldSize = 0;
    private static short m_MsgTblType = 0;
    /**
     * Running total of firmware version table lengths within one message. OnMsgTTypVersions resets
     * it to 0 once it reaches m_BodyLen.
     */
    private static int TotalDataSize = 0;
    private  short  m_TblLen = 0;
    private static short  m_NumPoints = 0;
    private static short  m_NumSamples = 0;
    private static short  m_TblNumHarmonics = 0;
    /**
     * Shared in/out count. parseData loads it with the bytes available, and each extractor
     * overwrites it with the bytes it actually consumed, which parseData then cuts from the front
     * of the buffer.
     */
    private int  SizeToExtract;
    /**
     * Counts waveform tables received, as 0, 1 or 2. The second one makes OnMsgMtypeLiveData build
     * the plot points and reset the count to 0.
     */
    private int  m_NumWaveTblRecvd = 0;
    /**
     * Byte offset into the buffer inside the record loops of the waveform and harmonic tables. It
     * is set back to 0 after every pass, so each call starts reading at the first byte of the
     * buffer.
     */
    private static int  dataOffset = 0;
    /**
     * Records already decoded in the current waveform, harmonic, RMS or error table. It is
     * compared against the record count announced in the table header.
     */
    private static short  m_DataIndex = 0;
    /**
     * Lets OnMsgPowerSettings fill Measurement_Phasename with defaults only once per process.
     * Later power-settings tables change those names only through the per-type helpers.
     */
    private static boolean InitailizeVAratio = true;
    private byte[] m_Polarity = new byte[5];
    private float[]  m_ActivePwr = new float[7];
    private float[]  m_ApparentPwr = new float[7];
    private float[]  m_NonActivePwr = new float[7];
    private float[]  m_BudReactivePwr = new float[7];
    private float[]  m_BudDistortionPwr = new float[7];
    private float[]  m_ActivePwrFund= new float[7];
    private float[]  m_ApparentPwrFund = new float[7];
    private float[]  m_ReactivePwrFund = new float[7];
    /**
     * Eight harmonic sums from the meter table. OnMsgTtypeMeters divides entries 0 to 3 by the
     * voltage fundamentals and entries 4 to 7 by the current fundamentals to get THD percentages.
     */
    private float[]  m_Hgsos = new float[8];
    private float[]  m_Hsgsos = new float[8];
    /**
     * Size in bytes of the fixed part of each table type, indexed by type. ExtractMessageBody
     * waits until that many bytes are buffered, and for the simple cases this is also what it
     * consumes at the header step. For example, type 10 needs 848 bytes before any of its fields
     * are read.
     */
    private  long[] m_TblSize = new long[63];
    private char[] SD_Dir_Name;
    private char[] dir_name;
    private short[] m_HdrTbltype;
    private byte[] m_Info;
    private short m_InfoLnth;
    private char[] Setpass;
    private byte[]  pSetPassMsg = new byte[20];
    private short m_BtExtraInfoSize = 0;
    private char[]  Usercommentstr;
    /**
     * Gate for OnMsgMTypDataSum, set only when the type 49 table arrives and cleared by the
     * conversion itself. A later body-less summary header therefore does not repeat the
     * conversion.
     */
    private boolean  m_bTblFinReceived = false;
    private char [] m_uname;
    private byte[] m_pUnitName;
    private char[] pName;
    private char[] uname;
    private short unit_name;
    private short[] unitname_chars;
    private boolean m_bMeterDataAvailable = false;
    private boolean m_bWaveformDataAvailable = false;
    private boolean m_bHarmonicsDataAvailable = false;
    private boolean m_bPowerSettingDataAvl = false;
    private boolean m_bUserCommentsDataAvl = false;
    private int m_ChangeFlg = 0;
    private TIME_STAMP timeStamp = new TIME_STAMP();
    /**
     * Raw samples of up to 512 points, each with five voltage and five current channel floats. Two
     * consecutive waveform tables fill it end to end.
     */
    private OHCO_WAVE_SAMPLE[] m_pWaveElements = null;
    private NominalVolt_Frequency m_NominalVoltFreq = new NominalVolt_Frequency();
    private Complex tempPhasor1 = new Complex();
    private Complex tempPhasor2 = new Complex();
    private Complex tempPhasor3 = new Complex();
    /**
     * Per-sample min/max/avg values of the current RMS summary table. m_pRmsSampleAvg holds the
     * averages and is the same array the RmsTbl list node references, so filling it later also
     * fills the node.
     */
    private OHCO_RMS_SUMMARY_SAMPLE[] m_pRmsSample = null;
    private RmsAvgValue[] m_pRmsSampleAvg = null;
    /**
     * Timestamp from bytes 4 to 11 of the latest table header, with each half read as an unsigned
     * 32-bit value.
     */
    private OHCO_TIMESTAMP m_TblTimeStamp = new OHCO_TIMESTAMP();
    /**
     * The same header bytes read through BigInteger, which treats each half as signed. For bytes
     * FF FF FF FE, this gives -2 here and 4294967294 in m_TblTimeStamp.
     */
    private OHCO_TIMESTAMP big_TblTimeStamp = new OHCO_TIMESTAMP();
    private OHCO_TIMESTAMP m_Interval = new OHCO_TIMESTAMP();
    private OHCO_TIMESTAMP m_DnLdBeginTime = new OHCO_TIMESTAMP();
    private OHCO_TIMESTAMP m_DnLdEndTime = new OHCO_TIMESTAMP();
    private OHCO_TIMESTAMP m_DSumStart = new OHCO_TIMESTAMP();
    private OHCO_TIMESTAMP m_DSumEnd = new OHCO_TIMESTAMP();
    private OHCO_TIMESTAMP bigSumStart = new OHCO_TIMESTAMP();
    private OHCO_TIMESTAMP bigSumEnd = new OHCO_TIMESTAMP();

/**
 * Fills the table-size lookup and allocates every element of the fixed arrays. The extractors and
 * handlers write into fields of these elements directly, so an instance must exist before
 * parseData runs. It also re-creates several static arrays shared with other instances.
 */
public  OhcoParser() {
    // Types not listed here (12, 14 and 59 to 61) keep size 0, so the size check in
    // ExtractMessageBody passes at once for them.
    m_TblSize[0 * 1]   =   0;
    m_TblSize[1 * 1]   =   16;
    m_TblSize[2 * 1]   =   16;
    m_TblSize[3 * 1]   =   132;
    m_TblSize[4 * 1]   =   12;
    m_TblSize[5 * 1]   =   20;
    m_TblSize[6 * 1]   =   61460;
    m_TblSize[7 * 1]   =   12;
    m_TblSize[8 * 1]   =   12;
    m_TblSize[9 * 1]   =   20;
    m_TblSize[10 * 1]   =   848;
    m_TblSize[11 * 1]   =   24;
    m_TblSize[13 * 1]   =   12;
    m_TblSize[15 * 1]   =   11320;
    m_TblSize[16 * 1]   =   12;
    m_TblSize[17 * 1]  =   4;
    m_TblSize[18 * 1]  =   16;
    m_TblSize[19 * 1]  =   60;
    m_TblSize[20 * 1]  =   60;
    m_TblSize[21 * 1]  =   60;
    m_TblSize[22 * 1]  =   60;
    m_TblSize[23 * 1]  =   4;
    m_TblSize[24 * 1]  =   4;
    m_TblSize[25 * 1]  =   4;
    m_TblSize[26 * 1]  =   12;
    m_TblSize[27 * 1]  =   12;
    m_TblSize[28 * 1]  =    12;
    m_TblSize[29 * 1]  =    12;
    m_TblSize[30 * 1]  =    12;
    m_TblSize[31 * 1]  =    12;
    m_TblSize[32 * 1]  =    12;
    m_TblSize[33 * 1]  =    12;
    m_TblSize[34 * 1]  =    12;
    m_TblSize[62 * 1]  =    12;
    m_TblSize[35 * 1]  =    16;
    m_TblSize[36 * 1]  =    12;
    m_TblSize[37 * 1]  =    16;
    m_TblSize[38 * 1]  =    16;
    m_TblSize[39 * 1]  =    16;
    m_TblSize[40 * 1]  =    16;
    m_TblSize[41 * 1]  =    16;
    m_TblSize[42 * 1]  =    16;
    m_TblSize[43 * 1]  =    16;
    m_TblSize[44 * 1]  =    16;
    m_TblSize[45 * 1]  =    16;
    m_TblSize[46 * 1]  =    44;
    m_TblSize[47 * 1]  =    40;
    m_TblSize[48 * 1]  =    16;
    m_TblSize[49 * 1]  =    64;
    m_TblSize[50 * 1]  =    220;
    m_TblSize[51 * 1]  =    156;
    m_TblSize[52 * 1]  =    16;
    m_TblSize[53 * 1]  =    52;
    m_TblSize[54 * 1]  =    52;
    m_TblSize[55 * 1]  =    52;
    m_TblSize[56 * 1]  =    156;
    m_TblSize[57 * 1]  =    16;
    m_TblSize[58 * 1]  =    16;
    // Phase_selection and Phase_updation are inherited arrays; all ten entries start enabled.
    for(int vrobj = 0; vrobj < 10; vrobj++)
    {
        Phase_selection[vrobj] = true;
        Phase_updation[vrobj] = true;
    }
    m_PowerTypeStr = "";
    for(int i = 0; i < 5; i++)
    {
        m_MeterData[i] = new METER_DATA();
        m_VoltScale[i]  = new PhaseScalingValues();
        m_CurrentScale[i] = new PhaseScalingValues();
        m_PhaseVoltageSwap[i] = new PhaseSwapDetails();
        m_PhaseCurrentSwap[i] = new PhaseSwapDetails();
        m_PhaseVoltageSwap[i].PhaseID = new Macros.PHASEID();
        m_PhaseCurrentSwap[i].PhaseID = new Macros.PHASEID();
        m_pHomeVoltData[i] = new HOME_DATA();
        m_pHomeCurrData[i] = new HOME_DATA();
        m_VoltScale[i] =   new PhaseScalingValues();
    }
    for(int i = 0; i < 10; i++)
    {
        pt[i] = new MECPoint();
        m_CurrPt[i] = new MECPoint();
        m_PrevPt[i] = new MECPoint();
    }
    // m_PhaseDetails is static and the inherited flag is cleared here, so later instances keep the
    // names and statuses already set instead of replacing them.
    if(m_PhaseDetails_Init)
    {
        for(int i = 0; i < 10; i++)
        {
            m_PhaseDetails[i]  = new PhaseDetails();
        }
        m_PhaseDetails_Init = false;
    }

    for(int j = 0;j < 9;j++)
    {
        m_FundMagPhase[j] = new Complex();
    }

    // Default harmonic buffer of 51 entries with eight polar channels each. A type 2 table
    // replaces it with an array sized from that table's own count.
    m_pHarmonic = new OHCO_HARMONIC[51];

    for (int i = 0; i < m_pHarmonic.length; i++) {
        m_pHarmonic[i] = new OHCO_HARMONIC();
        for(int j = 0 ; j < 8 ; j++)
        {
            m_pHarmonic[i].ch[j] = new Polar();
        }
    }

    // The wave buffer and all ten point arrays are 512 long, so one loop can fill them together.
    m_pWaveElements = new OHCO_WAVE_SAMPLE[512];

    for(int i = 0; i < m_pWaveElements.length; i++)
    {
        m_pWaveElements[i] = new OHCO_WAVE_SAMPLE();
        m_PointV1[i] = new MECPoint();
        m_PointV2[i] = new MECPoint();
        m_PointV3[i] = new MECPoint();
        m_PointVN[i] = new MECPoint();
        m_PointVG[i] = new MECPoint();
        m_PointI1[i] = new MECPoint();
        m_PointI2[i] = new MECPoint();
        m_PointI3[i] = new MECPoint();
        m_PointIN[i] = new MECPoint();
        m_PointIG[i] = new MECPoint();
    }
    // AnnotPtr starts as an empty node rather than null, so annotations appended later sit behind
    // it until OnMsgMTypAnnotate detaches the list.
    AnnotPtr = new FlagLink();
    CurrFlag = null;
    Start_IM_time = new HighTimeFormat();
    End_IM_time =  new   HighTimeFormat();
    m_MeterTime = new HighTimeFormat();
}

    /**
     * Feeds one received chunk through the header/body state machine, consuming as many complete
     * headers and tables as the bytes allow and parking any incomplete tail for the next call. It
     * always returns 3.0f. Results are observed through the fields and flags that the extractors
     * and handlers set.
     */
    public float parseData(byte[] pData, int  DataSize){
        // Total bytes to work on are the leftover plus the new chunk. For example, with 10 bytes
        // carried over and DataSize 50, m_Datasize is 60 and tempDataSize is 50.
        m_Datasize = DataSize + (m_BytesRemaining);
        tempDataSize = m_Datasize - m_BytesRemaining;
        byte[] pNextDataPtr = new byte[m_Datasize];
        try
        {
            // Joins the leftover and the new bytes in one buffer, leftover first. If the result
            // fits in the caller's array it is copied back into pData, otherwise pData is
            // replaced. In both branches, pNextDataPtr and pData end up as the same array, which
            // the later shift relies on.
            if(m_BytesRemaining > 0)
            {
                System.arraycopy(TempDataPtr, 0, pNextDataPtr, 0, m_BytesRemaining);
                System.arraycopy(pData, 0, pNextDataPtr, m_BytesRemaining, tempDataSize);
                if (m_Datasize <= pData.length) {
                    Log.v(TAG, "if***");
                    System.arraycopy(pNextDataPtr, 0, pData, 0, m_Datasize);
                } else {
                    Log.v(TAG, "else***");
                    pData = pNextDataPtr;
                }
                pNextDataPtr = pData;
                m_BytesRemaining = 0;
            }
            else
            {
                pNextDataPtr = pData;
            }
        }
        catch (Exception e)
        {
            // Any failure while joining the leftover discards all carried bytes and raises the
            // reset flag. Because m_Datasize becomes 0, the loop below does not run for this
            // chunk.
            Log.v("OHCO_PARSERparseData :m_BytesRemaining ERROR-------------", Integer.toString(m_BytesRemaining));
            m_bMsgCancelReceived = false;
            m_BytesRemaining = 0;
            m_BytesExtracted = 0;
            m_Datasize     = 0;
            tempDataSize = 0;
            m_bResetParser = true;
        }
        boolean bNoMoreData = false;
        // Repeats until the buffer is empty or an extractor returns 0 (needs more bytes) or 4
        // (error).
        while ((m_Datasize > 0) && !bNoMoreData) {
            // The extractor sees every remaining byte and reports back in SizeToExtract how many
            // it used.
            SizeToExtract = m_Datasize;

            // The reset requested by an earlier error is applied here, at the start of a pass, so
            // the first bytes handled after it are read as a new header.
            if (m_bResetParser) {
                m_bResetParser = false;
                m_BytesRemaining = 0;
                m_BytesExtracted = 0;
                m_State = 0;
                m_TableState = 0;
            }

            // 0 = more data needed, 1 = extracted, 4 = error
            int ExtractResult = 4;

            // A state other than 0 or 1 is forced back to 0, and ExtractResult keeps its value 4,
            // so that pass ends in the error path.
            switch (m_State) {
                case 0:
                    ExtractResult = ExtractHeader(pNextDataPtr, SizeToExtract);
                    break;
                case 1:
                    ExtractResult = ExtractMessageBody(pNextDataPtr, SizeToExtract);
                    break;
                default:
                    m_State = 0;
                    break;
            }

            // A negative consumed count after a reported success is treated as an error, so the
            // buffer shift below never uses a negative offset.
            if (ExtractResult == 1 && SizeToExtract < 0) {
                ExtractResult = 4;
            }

            // On error, all buffered bytes for this call are dropped. ProcessParseError sets the
            // reset flag, and the state machines restart on the next pass.
            if (ExtractResult == 4) {
                m_BytesRemaining = 0;
                m_Datasize = 0;
                m_State = 0;
                bNoMoreData = true;
                ProcessParseError();
            }

            // On success, the consumed bytes are cut from the front. Because pNextDataPtr and
            // pData are the same array, the copy moves the tail down within that array, which
            // System.arraycopy handles for overlapping ranges.
            if (ExtractResult == 1) {

                m_BytesRemaining = 0;
                m_Datasize -= SizeToExtract;
                try {
                    System.arraycopy(pData, SizeToExtract, pNextDataPtr, 0, m_Datasize);

                } catch (Exception e) {

                }
                // A finished header moves state 0 to 1. In state 1, each table's consumed bytes
                // count toward the body. For example, with m_BodyLen 100 and tables of 16, 40 and
                // 44 bytes, the third one reaches 100, so the state returns to 0 and
                // OnMessageComplete runs.
                if (m_State != 1) {
                    m_State++;
                } else {
                    m_BytesExtracted += SizeToExtract;

                    if (m_BytesExtracted >= m_BodyLen) {
                        m_State = 0;
                        m_BytesExtracted = 0;
                        OnMessageComplete();
                    }
                }

                // A header with a zero-length body has just set the state to 1, so it is completed
                // at once and the next bytes are read as a new header.
                if ((m_State == 1) && (0 == m_BodyLen)) {
                    m_State = 0;
                    OnMessageComplete();
                }
            } else if (ExtractResult == 0) {

                // The extractor needs more bytes, so the whole unconsumed buffer is saved to be
                // prepended on the next call, and the loop stops.
                TempDataPtr = new byte[m_Datasize];
                try {
                    System.arraycopy(pNextDataPtr, 0, TempDataPtr, 0, m_Datasize);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                m_BytesRemaining = m_Datasize;

                // A leftover of exactly 2048 bytes is not carried over: m_BytesRemaining is
                // zeroed, so the next call starts with its new chunk only.
                if (m_BytesRemaining == 2048) {
                    m_BytesRemaining = 0;
                    Log.v("m_BytesRemaining 11111", "m_BytesRemaining" + Integer.toString(m_BytesRemaining));
                }
                bNoMoreData = true;
                Log.v("m_BytesRemaining-------------", Integer.toString(m_BytesRemaining));
            }
        }
        return 3.0f;
}


    //****************************************************************************//
    //  Function    :   OhcoParser::ExtractHeader()
    //  Purpose     :   Processes the 32 byte message header
    // 	@params		:   Raw data received and its size
    //	Return value:   0 if more data is needed, 1 when extracted, 4 on a bad magic
    //****************************************************************************//

    int  ExtractHeader(byte[] pData, int  BytesRead) {
        // A header is always 32 bytes. With fewer buffered, it returns 0 and parseData keeps the
        // bytes for the next call.
        if (BytesRead < 32)
            return 0;

        // Local header object used for the decoded magic, type and length, and as the outer
        // instance for the inner timestamp and live-data types.
        OhcoCommonHeader pCommonHdr = new OhcoCommonHeader();
        byte[] body_lth;

        try {
            // The magic comes from bytes 0 and 1 in big-endian order, masked to 16 bits before the
            // comparison below.
            pCommonHdr.magic =      (short) ((pData[0] & 0xff) << 8 | pData[1] & 0xff);
            pCommonHdr.magic &=     0xffff;
            pCommonHdr.msg_type =   pData[2];
            pCommonHdr.msg_type <<= 8;
            pCommonHdr.msg_type |=  pData[3];
            pCommonHdr.body_lth =   (pData[4] & 0xff) << 8;
            pCommonHdr.body_lth |=  (pData[5] & 0xff) << 8;
            pCommonHdr.body_lth |=  (short) (pData[6] & 0xff) << 8;
            pCommonHdr.body_lth |=  (short) (pData[7] & 0xff);
            pCommonHdr.body_lth &=  0xffff;

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        m_MsgTyp = pCommonHdr.msg_type;

        // For data summary headers, bytes 4 to 7 are read as an unsigned 32-bit count and doubled.
        // Four zero bytes are prepended so that bytearray2long can read eight bytes. For example,
        // bytes 00 00 01 00 give 256, and m_BodyLen becomes 512.
        if (m_MsgTyp == OHCO_MTYP_DATA_SUMMARY) {
            body_lth = new byte[8];
            body_lth[0] = 0;
            body_lth[1] = 0;
            body_lth[2] = 0;
            body_lth[3] = 0;

            for (int counter = 4; counter < 8; counter++) {
                body_lth[counter] = pData[counter];
            }

            m_BodyLen = bytearray2long(body_lth);
            m_BodyLen *= 2;
        }
        else {
            // All other types take the 16-bit length field as the body size.
            m_BodyLen = pCommonHdr.body_lth;
        }

        // The magic is checked after m_MsgTyp and m_BodyLen have already been updated. A mismatch
        // returns 4, and parseData drops the buffer.
        if (OHCO_MAGIC_NUMBER != pCommonHdr.magic)
            return 4;

        Log.i("m_MsgTyp", "m_MsgTyp" + Integer.toString(m_MsgTyp));
        // Each message type decodes its own fields from bytes 8 to 31. Most types read a 4-byte
        // status word at byte 28, which the mode and lock handlers then switch on.
        switch (m_MsgTyp) {
            // Copies 20 bytes from byte 8 into m_Password and reads the status word.
            case 1: {
                byte[]  Password = pData;
                byte[] ohcostatus = new byte[4];
                System.arraycopy(Password, 8, m_Password, 0, 20);
                for(int btoshort = 0; btoshort < 4; btoshort++)
                {
                    ohcostatus[btoshort] = pData[btoshort + 28];
                }
                m_Status = byte2Int(ohcostatus);
            }
            break;
            // Lock reply: the lock and force words are read from bytes 8 and 10, and the status
            // word is passed to OnMsgMtypeLock, which updates the shared lock flags.
            case 2: {
                byte[] lock = new byte[2];
                byte[] force = new byte[2];
                byte[] ohcostatus = new byte[4];
                for(int btoshort = 0; btoshort < 2; btoshort++)
                {
                    lock[btoshort] = pData[btoshort + 8];
                    force[btoshort] = pData[btoshort + 10];
                }

                Log.i("OHCO_PARSER. m_LockFlag", Integer.toString(bytearray2short(lock)));
                bytearray2short(force);
                for (int btoshort = 0; btoshort < 4; btoshort++) {
                    ohcostatus[btoshort] = pData[btoshort + 28];
                }
                m_Status = bytearray2int(ohcostatus);
                Log.i("OHCO_MTYP_LOCK m_Status", Integer.toString(m_Status));
                OnMsgMtypeLock(m_Status);
            }
            break;
            case 3: {
                try {
                    // Live data header: the six bytes at 12 to 17 name the tables in the body.
                    // They are stored in m_HdrTbltype, which OnMessageComplete reads when this
                    // message ends. Only entries above zero are counted, so bytes of 0x80 and
                    // above, read as negative, are not counted.
                    OhcoCommonHeader.OHCO_MSG_LIVE_DATA pLiveData = pCommonHdr.new OHCO_MSG_LIVE_DATA();
                    pLiveData.num_cycles = pData[8];
                    pLiveData.num_harmonics = pData[9];
                    pLiveData.update_freq = pData[10];
                    pLiveData.save_flag = pData[11];
                    OhcoCommonHeader.OHCO_TIMESTAMP time = pCommonHdr.new OHCO_TIMESTAMP();
                    time.high = (pData[24] & 0xff) << 8 | (pData[25] & 0xff) << 8 | (pData[26] & 0xff) << 8 | ((pData[27] & 0xff));
                    time.low = (pData[28] & 0xff) << 8 | (pData[29] & 0xff) << 8 | (pData[30] & 0xff) << 8 | ((pData[31] & 0xff));
                    pLiveData.timestamp = time;
                    byte m_NumTables = 0;
                    m_HdrTbltype = new short[6];
                    int i, j;
                    for (i = 12, j = 0; i < 18; i++, j++) {
                        m_HdrTbltype[j] = pData[i];
                        if (m_HdrTbltype[j] > 0) {
                            m_NumTables++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;
            // Cancel message: the sequence number at byte 8 is read, and OnMsgMTypCancel sets
            // m_bMsgCancelReceived.
            case 4: {
                byte[] sequence = new byte[4];
                for (int btoshort = 0; btoshort < 4; btoshort++) {
                    sequence[btoshort] = pData[btoshort + 8];
                }
                bytearray2int(sequence);
                OnMsgMTypCancel();
            }
            break;
            // Change notice: reads a 2-byte change flag at byte 8 and the status word.
            case 5: {
                byte[] ChangeFlag = new byte[2];
                byte[] ohcostatus = new byte[4];
                for(int btoshort = 0; btoshort  < 2; btoshort++)
                {
                    ChangeFlag[btoshort] = pData[btoshort + 8];
                }
                for(int btoshort = 0; btoshort  < 4; btoshort++)
                {
                    ohcostatus[btoshort] = pData[btoshort + 28];
                }
                bytearray2short(ChangeFlag);
                m_Status = byte2Int(ohcostatus);
            }
            break;
            case 6: {
                byte[] start_flag = new byte[2];
                for(int btoshort = 0; btoshort  < 2; btoshort++)
                {
                    start_flag[btoshort] = pData[btoshort + 8];
                }
                bytearray2short(start_flag);
            }
            break;
            // Reads the 2-byte counts at bytes 8 and 10, the 4-byte positions at 20 and 24, and
            // the status word.
            case 8: {

                byte[] no_force = new byte[2];
                byte[] no_data = new byte[2];
                byte[] in_ptr = new byte[4];
                byte[] out_ptr = new byte[4];
                byte[] ohcostatus = new byte[4];
                for (int btoshort = 0; btoshort < 2; btoshort++) {
                    no_force[btoshort] = pData[btoshort + 8];
                    no_data[btoshort] = pData[btoshort + 10];
                }
                bytearray2short(no_force);
                bytearray2short(no_data);
                for (int btoshort = 0; btoshort < 4; btoshort++) {
                    in_ptr[btoshort] = pData[btoshort + 20];
                    out_ptr[btoshort] = pData[btoshort + 24];
                    ohcostatus[btoshort] = pData[btoshort + 28];
                }
                bytearray2int(in_ptr);
                bytearray2int(out_ptr);
                m_Status = byte2Int(ohcostatus);
            }
            break;
            // Copies the 20 bytes at offset 8 into pSetPassMsg and keeps them as chars in Setpass,
            // along with the status word.
            case 12: {
                byte[] ohcostatus = new byte[4];
                System.arraycopy(pData, 8, pSetPassMsg, 0, pSetPassMsg.length);
                Setpass = new String(pSetPassMsg).toCharArray();
                System.arraycopy(pData, 28, ohcostatus, 0, 4);
                m_Status = byte2Int(ohcostatus);
            }
            break;
            // Clock reply: bytes 12 to 15 are the high half and 16 to 19 the low half of the meter
            // time. Both are read unsigned, so they combine without sign spill. For example, high
            // 1 and low 5 give QuadPart 4294967301, which HighTime converts into m_MeterTime.
            case 13: {
                OhcoCommonHeader.OHCO_TIMESTAMP  m_TStamp = pCommonHdr.new OHCO_TIMESTAMP();
                byte[] ChangeFlg = new byte[4];
                byte[] timestart = new byte[4];
                byte[] timeend = new byte[4];
                byte[] ohcostatus = new byte[4];
                for(int btoshort = 0;btoshort <4;btoshort++)
                {
                    ChangeFlg[btoshort] = pData[btoshort + 8];
                }
                m_ChangeFlg = bytearray2int(ChangeFlg);
                for(int btoshort = 0;btoshort <4;btoshort++)
                {
                    timestart[btoshort] = pData[btoshort + 12];
                    timeend[btoshort] = pData[btoshort +16];
                    ohcostatus[btoshort] = pData[btoshort + 28];
                }
                m_TStamp.high = byte2Long(timestart);
                m_TStamp.low =  byte2Long(timeend);
                m_Status      = byte2Int(ohcostatus);
                OhcoCommonHeader.LARGE_INTEGER clockTime = new OhcoCommonHeader.LARGE_INTEGER();
                OhcoCommonHeader.HighTimeFormat clocktmp = new OhcoCommonHeader.HighTimeFormat();
                clockTime.LowPart = m_TStamp.low;
                clockTime.HighPart = m_TStamp.high;
                clockTime.QuadPart = (m_TStamp.high <<32|m_TStamp.low);
                m_MeterTime = HighTime.convertLongLongToTime(clockTime,clocktmp);
            }
            break;
            case 14: {
                byte[] recprd = new byte[4];
                byte[] snapprd = new byte[4];
                byte[] changeFlg = new byte[4];
                byte[] ohcostatus = new byte[4];
                for(int btoshort = 0;btoshort <4;btoshort++)
                {
                    changeFlg[btoshort] = pData[btoshort + 8];
                    recprd[btoshort] = pData[btoshort + 12];
                    snapprd[btoshort] = pData[btoshort + 16];
                    ohcostatus[btoshort] = pData[btoshort + 28];
                }
                m_ChangeFlg =  byte2Int(changeFlg);
                m_Recprd    =  byte2Int(recprd);
                m_Snapprd   =  byte2Int(snapprd);
                m_Status    =  byte2Int(ohcostatus);
                OnMsgMTypRecPeriod();
            }
            break;
            // Data summary header: start time at bytes 8 to 15, end time at 16 to 23 and in-use
            // size at 24. The BigInteger copies in bigSumStart and bigSumEnd read each half as
            // signed.
            case 15: {
                OhcoCommonHeader.OHCO_TIMESTAMP shortSumStart = pCommonHdr.new OHCO_TIMESTAMP();
                OhcoCommonHeader.OHCO_TIMESTAMP shortSumEnd =  pCommonHdr.new OHCO_TIMESTAMP();
                byte[] timestart = new byte[4];
                byte[] timeend = new byte[4];

                for(int btoshort = 0;btoshort < 4;btoshort++)
                {
                    timestart[btoshort] = pData[btoshort + 8];
                    timeend[btoshort] = pData[btoshort + 12];
                }
                m_DSumStart.high = (pData[8] & 0xff) << 8 | (pData[9] & 0xff) << 8 | (pData[10] & 0xff) << 8 | (pData[11] & 0xff);
                m_DSumStart.low = (pData[12] & 0xff) << 8 | (pData[13] & 0xff) << 8 | (pData[14] & 0xff) << 8 | (pData[15] & 0xff);
                BigInteger Start_high = new BigInteger(timestart);
                BigInteger Start_low = new BigInteger(timeend);
                bigSumStart.high = Start_high.longValue();
                bigSumStart.low = Start_low.longValue();
                shortSumStart.high = byte2Long(timestart);
                shortSumStart.low = byte2Long(timeend);
                for(int btoshort = 0;btoshort < 4;btoshort++)
                {
                    timestart[btoshort] = pData[btoshort + 16];
                    timeend[btoshort] = pData[btoshort + 20];
                }
                m_DSumEnd.high = (pData[16] & 0xff) << 8 | (pData[17] & 0xff) << 8 | (pData[18] & 0xff) << 8 | (pData[19] & 0xff);
                m_DSumEnd.low = (pData[20] & 0xff) << 8 | (pData[21] & 0xff) << 8 | (pData[22] & 0xff) << 8 | (pData[23] & 0xff);
                BigInteger Start_high1 = new BigInteger(timestart);
                BigInteger Start_low1 = new BigInteger(timeend);
                bigSumEnd.high = Start_high1.longValue();
                bigSumEnd.low = Start_low1.longValue();
                shortSumEnd.high = byte2Long(timestart);
                shortSumEnd.low = byte2Long(timeend);

                for(int btoshort = 0;btoshort < 4;btoshort++)
                {
                    timestart[btoshort] = pData[btoshort + 24];
                }
                m_InuseSize = byte2Long(timestart);
                // Without a body, the summary conversion is attempted right away. It only acts
                // after a type 49 table has set m_bTblFinReceived.
                if( m_BodyLen == 0)
                {
                    OnMsgMTypDataSum();
                }
            }
            break;
            // Annotation header: reads the begin and end words and the status. A body-less reply
            // clears the stored annotation list.
            case 16: {
                OhcoCommonHeader.OHCO_TIMESTAMP  m_AnnTStamp = pCommonHdr.new OHCO_TIMESTAMP();
                byte[] beginstamp = new byte[4];
                byte[] endstamp = new byte[4];
                byte[] ohcostatus = new byte[4];
                for(int btoshort = 0;btoshort <4;btoshort++)
                {
                    beginstamp[btoshort] = pData[btoshort + 8];
                    endstamp[btoshort] = pData[btoshort + 12];
                    ohcostatus[btoshort] = pData[btoshort + 28];
                }
                m_AnnTStamp.high = byte2Long(beginstamp);
                m_AnnTStamp.low = byte2Long(endstamp);
                m_Status = byte2Int(ohcostatus);
                if(m_BodyLen == 0) {
                    OnMsgMTypAnnotate();
                }
            }
            break;
            // File listing: the file count at byte 8 goes to m_NumFiles, the free space at byte 12
            // to m_Free, and the status word to m_Status.
            case 17: {
                byte[] num_files = new byte[2];
                byte[] write_protect = new byte[2];
                byte[] ohcostatus = new byte[4];
                byte[] free = new byte[4];
                for(int btoshort = 0; btoshort < 2; btoshort++)
                {
                    num_files[btoshort] = pData[btoshort + 8];
                    write_protect[btoshort] = pData[btoshort + 10];
                }
                m_NumFiles = bytearray2short(num_files);
                bytearray2short(write_protect);
                for(int btoint = 0; btoint < 4; btoint++)
                {
                    free[btoint] = pData[btoint + 12];
                    ohcostatus[btoint] = pData[btoint + 28];
                }
                m_Status = byte2Int(ohcostatus);

                m_Free = bytearray2int(free);

            }
            break;
            // Download window: begin time from bytes 8 to 15 and end time from bytes 16 to 23,
            // each split into unsigned high and low halves.
            case 18: {
                byte[] time_start = new byte[4];
                byte[] time_end = new byte[4];
                for(int btoshort = 0; btoshort < 4; btoshort++)
                {
                    time_start[btoshort] = pData[btoshort + 8];
                    time_end[btoshort] = pData[btoshort + 12];
                }
                m_DnLdBeginTime.high = byte2Long(time_start);
                m_DnLdBeginTime.low = byte2Long(time_end);
                for(int btoshort = 0; btoshort < 4; btoshort++)
                {
                    time_start[btoshort] = pData[btoshort + 16];
                    time_end[btoshort] = pData[btoshort + 20];
                }
                m_DnLdEndTime.high = byte2Long(time_start);
                m_DnLdEndTime.low = byte2Long(time_end);
                for(int btoshort = 0; btoshort < 4; btoshort++)
                {
                    time_start[btoshort] = pData[btoshort + 28];
                }
                m_Status = byte2Int(time_start);

            }
            break;
            case 19: {
                OnMsgMTypVersions();
            }
            break;
            // Same time window as type 18, plus the 2-byte trend period at 24 and version at 26,
            // with the status word at 28.
            case 20: {
                byte[] time_start = new byte[4];
                byte[] time_end = new byte[4];
                byte[] trend_period = new byte[2];
                byte[] odn_version = new byte[2];

                for(int btoshort = 0; btoshort < 4; btoshort++)
                {
                    time_start[btoshort] = pData[btoshort + 8];
                    time_end[btoshort] = pData[btoshort + 12];
                }
                m_DnLdBeginTime.high = byte2Long(time_start);
                m_DnLdBeginTime.low = byte2Long(time_end);
                for(int btoshort = 0; btoshort < 4; btoshort++)
                {
                    time_start[btoshort] = pData[btoshort + 16];
                    time_end[btoshort] = pData[btoshort + 20];
                }
                m_DnLdEndTime.high = byte2Long(time_start);
                m_DnLdEndTime.low = byte2Long(time_end);
                for(int btoint = 0; btoint < 2; btoint++)
                {
                    trend_period[btoint] = pData[btoint + 24];
                    odn_version[btoint] = pData[btoint + 26];
                }
                bytearray2short(trend_period);
                bytearray2short(odn_version);
                for(int btoshort = 0; btoshort < 4; btoshort++)
                {
                    time_start[btoshort] = pData[btoshort + 28];
                }
                m_Status = byte2Int(time_start);
            }
            break;
            // Stores the 2-byte value at byte 28 in m_Password_required. Unlike the other replies,
            // this is read as a short from the start of the status field.
            case 21:
            {
                byte[] m_Whoami = new byte[2];
                for (int btoshort = 0; btoshort < 2; btoshort++)
                {
                    m_Whoami[btoshort]  = pData[btoshort + 28];
                }
                m_Password_required = bytearray2short(m_Whoami);
            }
            break;
            case 22: {
                byte[] ohcostatus = new byte[4];
                for (int btoshort = 0; btoshort < 4; btoshort++) {
                    ohcostatus[btoshort] = pData[btoshort + 28];
                }
                m_Status = byte2Int(ohcostatus);
            }
            break;
            case 23: {
                byte[] ohcostatus = new byte[4];
                for(int btoshort = 0; btoshort < 4; btoshort++)
                {
                    ohcostatus[btoshort] = pData[btoshort + 28];
                }
                m_Status = byte2Int(ohcostatus);
            }
            break;
            // Network settings: the flags at 8, 10 and 26 are read, and only the static flag is
            // kept for OnMsgIPv4NetConf.
            case 24: {
                byte[] static_flag = new byte[2];
                byte[] dhcp_flag = new byte[2];
                byte[] change_flag = new byte[2];
                for(int btoshort = 0; btoshort < 2; btoshort++)
                {
                    static_flag[btoshort] = pData[btoshort + 8];
                    dhcp_flag[btoshort] = pData[btoshort + 10];
                    change_flag[btoshort] = pData[btoshort + 26];
                }
                m_Static_flag =  bytearray2short(static_flag);
                bytearray2short(dhcp_flag);
                bytearray2short(change_flag);
                // The address, netmask and gateway arrays are eight bytes long, but only indices 4
                // to 7 are read. Each holds one dotted-quad octet from bytes 12, 16 and 20.
                byte[] ip_address = new byte[8];
                byte[] ip_netmask = new byte[8];
                byte[] ip_gateway = new byte[8];
                byte[] ohcostatus = new byte[4];
                for(int btoshort = 0; btoshort < 4; btoshort++)
                {
                    ip_address[btoshort] = 0;
                    ip_netmask[btoshort] = 0;
                    ip_gateway[btoshort] = 0;
                }
                for(int btoshort = 0; btoshort < 4; btoshort++)
                {
                    ip_address[btoshort + 4] = pData[btoshort + 12];
                    ip_netmask[btoshort + 4] = pData[btoshort + 16];
                    ip_gateway[btoshort + 4] = pData[btoshort + 20];
                    ohcostatus[btoshort] = pData[btoshort + 28];
                }
                // Masking with 0xff gives each octet a 0 to 255 value. For example, bytes C0 A8 01
                // 0A give 192, 168, 1 and 10.
                IP_Address.nAddr1     = (short) ((short) ip_address[4] & 0xff);
                IP_Address.nAddr2     =  (short) ((short)ip_address[5] & 0xff);
                IP_Address.nAddr3     =  (short) ((short)ip_address[6] & 0xff);
                IP_Address.nAddr4     =  (short) ((short)ip_address[7] & 0xff);
                IP_Gateway.nAddr1   = (short) ((short) ip_gateway[4] & 0xff);
                IP_Gateway.nAddr2   = (short) ((short) ip_gateway[5] & 0xff);
                IP_Gateway.nAddr3   = (short) ((short) ip_gateway[6] & 0xff);
                IP_Gateway.nAddr4   = (short) ((short) ip_gateway[7] & 0xff);
                IP_Netmask.nAddr1   = (short) ((short) ip_netmask[4] & 0xff);
                IP_Netmask.nAddr2   = (short) ((short) ip_netmask[5] & 0xff);
                IP_Netmask.nAddr3   = (short) ((short) ip_netmask[6] & 0xff);
                IP_Netmask.nAddr4   = (short) ((short) ip_netmask[7] & 0xff);

                long IP_ADDRESS = (long) IP_Address.nAddr1 << 24 | (long) IP_Address.nAddr2 << 16 | (long) IP_Address.nAddr3 << 8 | IP_Address.nAddr4;
                long SUB_NET = (long) IP_Netmask.nAddr1 << 24 | (long) IP_Netmask.nAddr2 << 16 | (long) IP_Netmask.nAddr3 << 8 | IP_Netmask.nAddr4;
                long DEF_GATEWAY = (long) IP_Gateway.nAddr1 << 24 | (long) IP_Gateway.nAddr2 << 16 | (long) IP_Gateway.nAddr3 << 8 | IP_Gateway.nAddr4;
                m_Status = byte2Int(ohcostatus);
                // A body-less network reply switches AutoIp according to the static flag.
                if(m_BodyLen == 0) {
                    OnMsgMTypIPv4NetConf();
                }
            }
            break;
            // Reads the 4-byte reboot flag at byte 8 and logs it, along with the status word.
            case 25: {
                byte[] reboot_flag = new byte[4];
                byte[] ohcostatus = new byte[4];
                for(int btoshort = 0; btoshort < 4; btoshort++)
                {
                    reboot_flag[btoshort] = pData[btoshort + 8];
                    ohcostatus[btoshort] = pData[btoshort + 28];
                }
                m_Reboot_Flag = bytearray2int(reboot_flag);
                Log.i("m_Reboot_Flag", Integer.toString(m_Reboot_Flag));
                m_Status = byte2Int(ohcostatus);
            }
            break;
            // Idle request reply: the status word decides the idle and operate flags in
            // OnMsgMTypIdleMode.
            case 26: {
                byte[] ohcostatus = new byte[4];
                for(int btoshort = 0; btoshort < 4; btoshort++)
                {
                    ohcostatus[btoshort] = pData[btoshort + 28];
                }
                m_Status = byte2Int(ohcostatus);
                OnMsgMTypIdleMode();
            }
            break;
            // Operate request reply: the status word decides the flags in OnMsgMTypOperateMode.
            case 27: {
                byte[] ohcostatus = new byte[4];
                for(int btoshort = 0; btoshort < 4; btoshort++)
                {
                    ohcostatus[btoshort] = pData[btoshort + 28];
                }
                m_Status = byte2Int(ohcostatus);
                OnMsgMTypOperateMode();
            }
            break;
            // Delete reply: reads the error info at byte 24 and the status word.
            // OnMsgMTypFileDelete runs only when no body follows.
            case 31: {
                byte[] error_info = new byte[4];
                byte[] ohcostatus = new byte[4];
                for(int btoshort = 0; btoshort < 4; btoshort++)
                {
                    error_info[btoshort] = pData[btoshort + 24];
                    ohcostatus[btoshort] = pData[btoshort + 28];
                }
                bytearray2int(error_info);
                m_Status = byte2Int(ohcostatus);
                if(m_BodyLen == 0){
                    OnMsgMTypFileDelete();
                }
            }
            break;
            case 32: {
                byte[] channel = new byte[2];
                byte[] id = new byte[2];
                for(int btoshort = 0; btoshort < 2; btoshort++)
                {
                    channel[btoshort] = pData[btoshort + 8];
                    id[btoshort] = pData[btoshort + 10];
                }
                bytearray2short(channel);
                bytearray2short(id);
            }
            break;
            // Snapshot reply: snapshotreceived is raised only when no body follows the header.
            case 34:
            {
                byte firstByte = pData[8];
                byte secondByte = pData[9];
                if(m_BodyLen == 0)
                {
                    snapshotreceived = true;
                }
            }
            break;
            // Reads a begin/end time pair and stores the 4-byte size at byte 24 in m_InuseSize.
            case 35:
            {
                OhcoCommonHeader.OHCO_TIMESTAMP m_OHCO_TIMESTAMPBegin = pCommonHdr.new OHCO_TIMESTAMP();
                OhcoCommonHeader.OHCO_TIMESTAMP m_OHCO_TIMESTAMPEnd   = pCommonHdr.new OHCO_TIMESTAMP();
                byte[] time_start = new byte[4];
                byte[] time_end = new byte[4];
                byte[] size = new byte[4];
                for(int btoshort = 0; btoshort < 4; btoshort++)
                {
                    time_start[btoshort] = pData[btoshort + 8];
                    time_end[btoshort] = pData[btoshort + 12];
                }
                m_OHCO_TIMESTAMPBegin.high = byte2Long(time_start);
                m_OHCO_TIMESTAMPBegin.low = byte2Long(time_end);
                for(int btoshort = 0; btoshort < 4; btoshort++)
                {
                    time_start[btoshort] = pData[btoshort + 16];
                    time_end[btoshort] = pData[btoshort + 20];
                    size[btoshort] = pData[btoshort + 24];
                }
                m_OHCO_TIMESTAMPEnd.high = byte2Long(time_start);
                m_OHCO_TIMESTAMPEnd.low = byte2Long(time_end);
                m_InuseSize = byte2Long(size);
            }
            break;
            // Version reply: the major version at byte 8 goes to m_OhcoVersion, followed by the
            // minor version and the status word.
            case 41:
            {
                byte[] OhcoVersion = new byte[2];
                byte[] OhcoMinorVersion = new byte[2];
                byte[] ohcostatus = new byte[4];
                for(int btoshort = 0; btoshort < 2; btoshort++)
                {
                    OhcoVersion[btoshort] = pData[btoshort + 8];
                    OhcoMinorVersion[btoshort] = pData[btoshort + 10];
                }
                for(int btoshort = 0; btoshort < 4; btoshort++)
                {
                    ohcostatus[btoshort] = pData[btoshort + 28];
                }
                m_OhcoVersion = bytearray2short(OhcoVersion);
                bytearray2short(OhcoMinorVersion);
                m_Status = byte2Int(ohcostatus);
            }
            break;
            default:
                break;
        }
        // Every header, including one of an unknown type, consumes exactly 32 bytes and reports
        // success.
        SizeToExtract = 32;
        return 1;
    }
    
    //****************************************************************************//
    //  Function    :   OhcoParser::ExtractMessageBody()
    //  Purpose     :   Processes the tables in the message body, keeping
    // 					the table state between calls
    // 	@params     :   Raw data received and Raw data size
    //	Return value:   0 if more data is needed, 1 when extracted, 4 on a bad table type
    //****************************************************************************//
    
    int ExtractMessageBody(byte[] pData, int  BytesRead)
    {
        // RetVal starts at 0, so any path that doesn't set it tells parseData to keep the bytes
        // and wait for more.
        int RetVal = 0;
        OhcoCommonHeader pCommonHdr = new OhcoCommonHeader();
        // A new timestamp object is made on each call, so assigning it to m_TblTimeStamp below
        // doesn't alias an earlier table's time.
        OHCO_TIMESTAMP time = pCommonHdr.new OHCO_TIMESTAMP();
        try {
            // Each table starts with a 12-byte common part: type at bytes 0 and 1, length at 2 and
            // 3, and a timestamp with high half at 4 and low half at 8. Type-specific fields begin
            // at byte 12. This part is decoded only in state 0, when a new table begins.
            if (0 == m_TableState) {
                byte[] TblLen = new byte[2];
                byte[] MsgTblType = new byte[2];
                for (int btoshort = 0; btoshort < 2; btoshort++)
                {
                    MsgTblType[btoshort] = pData[btoshort];
                    TblLen[btoshort] = pData[btoshort + 2];
                }
                m_MsgTblType = bytearray2short(MsgTblType);


                m_TblLen = bytearray2short(TblLen);
                byte[] time_start = new byte[4];
                byte[] time_end = new byte[4];
                for (int btoshort = 0; btoshort < 4; btoshort++) {
                    time_start[btoshort] = pData[btoshort + 4];
                    time_end[btoshort] = pData[btoshort + 8];
                }
                BigInteger Start_high = new BigInteger(time_start);
                BigInteger Start_low = new BigInteger(time_end);
                big_TblTimeStamp.high = Start_high.longValue();
                big_TblTimeStamp.low = Start_low.longValue();
                time.high = byte2Long(time_start);
                time.low = byte2Long(time_end);
                m_TblTimeStamp = time;
                // Types above 63 are rejected at once. Type 63 and negative types only increase
                // errorcount and keep the previous m_FieldSize, then end in the switch's default,
                // which returns 4.
                if (m_MsgTblType > 63) {

                    return 4;
                }

                Log.i("m_MsgTblType", Integer.toString(m_MsgTblType));
                if ((m_MsgTblType < 63) && (m_MsgTblType >= 0)) {
                    m_FieldSize = (int) m_TblSize[m_MsgTblType];
                } else {
                    errorcount++;
                }
            }
            // Waits until the fixed part (in state 0) or the next record or payload (in state 2)
            // is fully buffered. Restarting state 0 later is harmless because the same header
            // bytes are still at the front of the buffer.
            if (BytesRead < m_FieldSize) {
                return 0;
            }

            switch (m_MsgTblType)
            {
                // Waveform table. Two of them make one capture: the first fills from slot 0, and
                // the second appends at m_Index.
                case 1:
                {
                    if (m_TableState == 0)
                    {
                        m_NumPoints = (short) ((short) (pData[12] & 0xff) << 8 | (short) (pData[13] & 0xff));
                        // The bounds check keeps both tables inside the 512-sample buffer. For
                        // example, two 256-point tables end at exactly 512, while a second table
                        // of 300 points would give 556 and return 4.
                        int startIndex = (m_NumWaveTblRecvd == 0) ? 0 : m_Index;
                        if (m_NumPoints < 0 || startIndex < 0 || startIndex + m_NumPoints > m_pWaveElements.length) {
                            return 4;
                        }
                        short sampling_freq = (short) ((short) (pData[14] & 0xff) << 8 | (short) (pData[15] & 0xff));
                        SizeToExtract = m_FieldSize;
                        // The 16-byte fixed part is consumed, and the handler switches to 40-byte
                        // records, one per sample point.
                        m_TableState = 2;
                        if(m_NumWaveTblRecvd == 0)
                        {
                            m_Index = 0;
                        }
                        RetVal    =      1;
                        m_FieldSize     =   40;
                        m_DataIndex = 0;
                    } else if (m_TableState == 2) {
                        int jj = 0;
                        byte[] vdata = new byte[4];
                        byte[] idata = new byte[4];
                        // Decodes as many whole 40-byte records as are buffered, up to the points
                        // still missing. Each record holds five voltage floats followed by five
                        // current floats 20 bytes later.
                        while ((SizeToExtract >= 40) && (m_DataIndex < m_NumPoints)) {
                            // After the first record, dataOffset sits at 20, at the end of the
                            // voltage half. Adding 20 skips the current half, so records start at
                            // offsets 0, 40 and 80.
                            if (dataOffset != 0) //from 2nd record
                            {
                                dataOffset = dataOffset + 20;
                            }
                            for (int count = 0; count < 5; count++) {
                                int j = 0;
                                for (int btoshort = dataOffset; btoshort < dataOffset + 4; btoshort++) {
                                    vdata[j] = pData[btoshort];
                                    idata[j] = pData[btoshort + 20];
                                    if (j == 3) {
                                        m_pWaveElements[m_Index + m_DataIndex].v_ch[count] = bytearray2float(vdata);
                                        m_pWaveElements[m_Index + m_DataIndex].i_ch[count] = bytearray2float(idata);
                                        j = -1;
                                    }
                                    j++;
                                }
                                dataOffset = dataOffset + 4;
                            }
                            jj++;
                            m_DataIndex++;
                            SizeToExtract = SizeToExtract - 40;
                        }

                        // Reports only the bytes of whole records. For example, with 100 bytes
                        // buffered and 5 points left, two records consume 80 bytes, and the
                        // remaining 20 wait until a full 40 are present.
                        SizeToExtract = jj * 40;
                        RetVal = 1;
                        dataOffset = 0;
                        // When the table is complete, the count of received tables rises and
                        // m_Index moves past its points. OnMsgMtypeLiveData acts only once the
                        // second table of the pair is in.
                        if (m_DataIndex >= m_NumPoints)
                        {

                            m_NumWaveTblRecvd++;
                            m_Index = m_Index + m_NumPoints;
                            OnMsgMtypeLiveData();
                            m_TableState = 0;
                        }
                    }
                }
                break;
            case 2:
            {
                if (m_TableState == 0)
                {
                    // Harmonics table: bytes 12 and 13 give the number of harmonic records.
                    // m_pHarmonic is replaced with exactly that many entries, each having eight
                    // channels.
                    m_TblNumHarmonics = (short) ((short) (pData[12] & 0xff) << 8 | (short) (pData[13] & 0xff));
                    if (m_TblNumHarmonics < 0) {
                        return 4;
                    }
                    m_pHarmonic = new OHCO_HARMONIC[m_TblNumHarmonics];
                    for (int i = 0; i < m_TblNumHarmonics; i++) {
                        m_pHarmonic[i] = new OHCO_HARMONIC();
                        for(int j = 0 ; j < 8 ; j++)
                        {
                            m_pHarmonic[i].ch[j] = new Polar();
                        }
                    }
                    RetVal = 1;
                    // After the fixed part, each 64-byte record holds eight channels, each as a
                    // magnitude float followed by an angle float.
                    m_FieldSize = 64;
                    m_TableState = 2;
                    m_DataIndex = 0;
                } else if (m_TableState == 2) {
                    int j = 0;
                    byte[] mag = new byte[4];
                    byte[] angle = new byte[4];
                    while ((SizeToExtract >= 64) && (m_DataIndex < m_TblNumHarmonics)) {
                        for (int count = 0; count < 8; count++) {
                            int i = 0;
                            // For channel c, the magnitude is at dataOffset and the angle 4 bytes
                            // later. Advancing 8 per channel puts record k at byte 64·k. For
                            // example, channel 1 of record 0 reads its magnitude from bytes 8 to
                            // 11.
                            for (int btoshort = dataOffset; btoshort < dataOffset + 4; btoshort++) {
                                mag[i] = pData[btoshort];
                                angle[i] = pData[btoshort + 4];
                                if (i == 3) {
                                    m_pHarmonic[m_DataIndex].ch[count].mg = bytearray2float(mag);
                                    m_pHarmonic[m_DataIndex].ch[count].angle = bytearray2float(angle);
                                    i = -1;
                                }
                                i++;
                            }
                            dataOffset = dataOffset + 8;
                        }
                        m_DataIndex++;
                        j++;
                        SizeToExtract = SizeToExtract - 64;
                    }
                    dataOffset = 0;
                    // Reports the bytes of the whole records decoded in this pass. The table ends
                    // when all announced records are in.
                    SizeToExtract = j * 64;
                    RetVal = 1;
                    if (m_DataIndex >= m_TblNumHarmonics) {

                        m_TableState = 0;
                    }
                }
            }
            break;
            case 3:
            {
                try {
                    if (m_TableState == 0) {
                        byte[] m_vf = new byte[4];
                        OhcoCommonHeader.OHCO_TBL_POWER_SETTINGS pTblPowerSet = new OhcoCommonHeader.OHCO_TBL_POWER_SETTINGS();
                        // Power-settings table, decoded in one step from its 132-byte fixed part.
                        // It holds the power type at 12, the input maps at 14 and 19, nominal
                        // voltage at 24, nominal frequency at 28, CT scales at 32, CT ids at 52,
                        // polarity at 72, voltage scales at 80, current scales at 100 and loads at
                        // 120.
                        m_PowerType = (short) (((short) (pData[12] & 0xff) << 8) | (short) (pData[13] & 0xff));
                        for (int i = 0; i < 4; i++) {

                            m_vf[i] = pData[i + 24];
                        }
                        m_NomVoltage = bytearray2float(m_vf);
                        for (int i = 0; i < 4; i++) {
                            m_vf[i] = pData[i + 28];
                        }

                        m_NomFreq = bytearray2float(m_vf);
                        pTblPowerSet.nom_freq = m_NomFreq;
                        int k = 0;
                        // One pass per input i, as k steps by 4. For example, for i = 2, the CT
                        // scale comes from bytes 40 to 43 and the voltage scale from bytes 88 to
                        // 91.
                        for (int i = 0; i < 5; i++) {
                            m_VMapInput.map[i] = pData[i + 14];
                            m_IMapInput.map[i] = pData[i + 19];
                            for (int b = 0; b < 4; b++) {
                                m_vf[b] = pData[b + 80 + k];
                            }
                            m_Vscale[i] = bytearray2float(m_vf);
                            for (int b = 0; b < 4; b++) {
                                m_vf[b] = pData[b + 100 + k];
                            }
                            m_Iscale[i] = bytearray2float(m_vf);

                            for (int b = 0; b < 4; b++) {
                                m_vf[b] = pData[b + 32 + k];
                            }
                            m_CTScale.scale[i] = bytearray2float(m_vf);
                            for (int b = 0; b < 4; b++) {
                                m_vf[b] = pData[b + 52 + k];
                            }
                            m_CTScale.id[i] = bytearray2int(m_vf);

                            m_Polarity[i] = pData[i + 72];
                            k = k + 4;
                        }
                        k = 0;
                        for (int i = 0; i < 3; i++) {
                            for (int b = 0; b < 4; b++) {
                                m_vf[b] = pData[b + 120 + k];
                            }
                            pTblPowerSet.i_load[i] = bytearray2float(m_vf);
                            k = k + 4;
                        }
                        SizeToExtract = m_FieldSize;
                        RetVal = 1;

                        // OnMsgPowerSettings turns these raw values into the phase maps, scales
                        // and names that the waveform and meter handlers use, so this table must
                        // be handled before those readings can be scaled.
                        OnMsgPowerSettings();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            break;
            // These types are accepted without decoding. SizeToExtract is left at the full
            // buffered length, so parseData discards every byte still buffered in this call.
            case 4:
            {
                RetVal = 1;
            }
            break;
            case 5:
            {
                // File-name table: the file size at byte 12 goes to m_FileSize, and the name
                // length at byte 18 to m_NameLen.
                if (m_TableState == 0) {
                    byte[] size = new byte[4];
                    byte[] len = new byte[4];
                    for (int btoshort = 0; btoshort < 4; btoshort++) {
                        size[btoshort] = pData[btoshort + 12];
                    }
                    m_FileSize = byte2Long(size);
                    for(int btoshort = 0; btoshort < 2 ;btoshort++)
                    {
                        len[btoshort] = pData[btoshort + 18];
                    }
                    m_NameLen = bytearray2short(len);
                    SizeToExtract = m_FieldSize;
                    RetVal = 1;
                    // The name area is the rest of the table after its 20-byte fixed part. For
                    // example, a table length of 36 leaves 16 bytes, and all of them are consumed
                    // in the second step.
                    m_FieldSize = m_TblLen - 20;
                    m_TableState = 2;
                } else if (m_TableState == 2) {
                    // Only m_NameLen bytes of that area are turned into m_SD_Strname.
                    // OnTableTypFileName then converts the table timestamp to local time in
                    // Temp_IM_time.
                    byte[] m_Name = new byte[m_NameLen];
                    System.arraycopy(pData, 0, m_Name, 0, m_NameLen);
                    dir_name = new String(m_Name).toCharArray();
                    SD_Dir_Name = new char[dir_name.length];
                    m_SD_Strname = String.valueOf(dir_name);
                    SizeToExtract = m_FieldSize;
                    m_TableState = 0;
                    OnTableTypFileName();
                    RetVal = 1;
                    break;
                }
            }
                break;
            case 6:
            case 7:
            case 8:
            {
                RetVal = 1;
            }
            break;
            case 9:
            {
                try {
                    OhcoCommonHeader.OHCO_TBL_ERROR m_TblError = new OhcoCommonHeader.OHCO_TBL_ERROR();
                    // Error table: the first step consumes the fixed part and takes byte 19 as the
                    // length of the device-name text that follows. The second step turns that text
                    // into errorDeviceName.
                    if (m_TableState == 0) {
                        m_TableState = 2;
                        SizeToExtract = m_FieldSize;
                        RetVal = 1;
                        m_FieldSize = pData[19];
                        m_DataIndex = 0;
                    } else {
                        byte[] errordata = new byte[m_FieldSize + 1];
                        System.arraycopy(pData, 0, errordata, 0, m_FieldSize + 1);
                        errorDeviceName = new String(errordata);
                        SizeToExtract = m_FieldSize;
                        RetVal = 1;
                        m_TableState = 0;
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            break;
            case 10:
            {
                // Meter table, decoded in one step from its 848-byte fixed part. Each loop copies
                // one byte per iteration, converts a big-endian float every fourth byte, and moves
                // its offsets 4 bytes on.
                if (m_TableState == 0) {
                    byte[] data = new byte[4];
                    byte[] vpeak = new byte[4];
                    byte[] apwr = new byte[4];
                    byte[] rpwr = new byte[4];
                    byte[] vpwr = new byte[4];
                    byte[] npwr = new byte[4];
                    byte[] rbud = new byte[4];
                    byte[] dbud = new byte[4];
                    int k = 0;
                    // Starting offsets of each float block. For example, m_Vrms[k] comes from byte
                    // 16 + 4k, so m_Vrms[13] comes from bytes 68 to 71, and the peaks start 56
                    // bytes later at 72.
                    short vrmscount = 16, vpeakcount = 72, irmscount = 128, ipeakcount = 148, hgsoscount = 168, hsgsoscount = 200, pcount = 232, mcount = 304;
                    for(int btoshort = 0; btoshort < 9; btoshort++){

                        m_FundMagPhase[btoshort] = new Complex();
                    }

                    for (int btoshort = 0; btoshort < 4; btoshort++) {
                        data[btoshort] = pData[btoshort + 12];
                    }
                    // The line frequency float sits at bytes 12 to 15.
                    m_Frequency = bytearray2float(data);
                    int j = 0;
                    int i = 0;
                    while (j < 56) {
                        data[i] = pData[i + vrmscount];
                        vpeak[i] = pData[i + vpeakcount];
                        if (i == 3) {
                            i = -1;
                            m_Vrms[k] = bytearray2float(data);
                            m_VPeak[k] = bytearray2float(vpeak);
                            k++;
                            vrmscount += 4;
                            vpeakcount += 4;
                        }
                        // k is the slot index shared by all loops. It returns to 0 on the last
                        // iteration of each loop, so every block fills its array from index 0.
                        if (j == 55) {
                            k = 0;
                        }
                        j++;
                        i++;
                    }
                    i = 0;
                    j = 0;
                    // Reads five current RMS floats from byte 128 and five current peaks from byte
                    // 148.
                    while (j < 20) {
                        data[i] = pData[i + irmscount];
                        vpeak[i] = pData[i + ipeakcount];
                        if (i == 3) {
                            i = -1;
                            m_Irms[k] = bytearray2float(data);
                            m_IPeak[k] = bytearray2float(vpeak);
                            k++;
                            irmscount += 4;
                            ipeakcount += 4;
                        }
                        if (j == 19) {
                            k = 0;
                        }
                        j++;
                        i++;
                    }
                    j = 0;
                    i = 0;
                    // Thirty-three iterations complete eight floats for each harmonic-sum array,
                    // starting at 168 and 200. The extra iteration only loads a byte that is never
                    // converted.
                    while (j < 33) {
                        data[i] = pData[i + hgsoscount];
                        vpeak[i] = pData[i + hsgsoscount];
                        if (i == 3) {
                            i = -1;
                            m_Hgsos[k] = bytearray2float(data);
                            m_Hsgsos[k] = bytearray2float(vpeak);
                            k++;
                            hgsoscount += 4;
                            hsgsoscount += 4;
                        }
                        if (j == 32) {
                            k = 0;
                        }
                        j++;
                        i++;
                    }
                    j = 0;
                    i = 0;
                    // The nine fundamentals start at byte 232 as interleaved re/im floats, so
                    // pcount steps by 8. For example, entry 5 has its real part at 272 and its
                    // imaginary part at 276.
                    while (j < 36) {
                        data[i] = pData[i + pcount];
                        vpeak[i] = pData[i + pcount + 4];
                        if (i == 3) {
                            i = -1;
                            m_FundMagPhase[k].re = bytearray2float(data);
                            m_FundMagPhase[k].im = bytearray2float(vpeak);
                            k++;
                            pcount += 8;
                        }
                        if (j == 35) {
                            k = 0;
                        }
                        j++;
                        i++;
                    }
                    j = 0;
                    i = 0;
                    // Thirty iterations complete seven floats for each power block. The blocks
                    // start 28 bytes apart from byte 304, and the two further blocks are at 790
                    // and 818.
                    while (j < 30) {
                        data[i] = pData[i + mcount];
                        vpeak[i] = pData[i + mcount + 28];
                        apwr[i] = pData[i + mcount + 56];
                        rpwr[i] = pData[i + mcount + 84];
                        vpwr[i] = pData[i + mcount + 112];
                        npwr[i] = pData[i + mcount + 140];

                        rbud[i] = pData[i + mcount + 486];
                        dbud[i] = pData[i + mcount + 514];
                        if (i == 3) {
                            i = -1;
                            m_ActivePwr[k] = bytearray2float(data);
                            m_ApparentPwr[k] = bytearray2float(vpeak);
                            m_NonActivePwr[k] = bytearray2float(apwr);
                            m_ActivePwrFund[k] = bytearray2float(rpwr);
                            m_ApparentPwrFund[k] = bytearray2float(vpwr);
                            m_ReactivePwrFund[k] = bytearray2float(npwr);

                            m_BudReactivePwr[k] = bytearray2float(rbud);
                            m_BudDistortionPwr[k] = bytearray2float(dbud);

                            k++;
                            mcount += 4;
                        }
                        if (j == 29) {
                            k = 0;
                        }
                        j++;
                        i++;
                    }
                    SizeToExtract = m_FieldSize;
                    RetVal = 1;

                    // With frequency, RMS, peaks, harmonic sums, fundamentals and powers in place,
                    // OnMsgTtypeMeters derives the per-phase readings in m_MeterData.
                    OnMsgTtypeMeters();
                }
            }
            break;
            case 11:
            {

                if (m_TableState == 0) {
                    // RMS summary table: bytes 12 and 13 give the sample count, and bytes 16 to 23
                    // the interval between samples as unsigned high and low halves.
                    m_NumSamples = (short) ((short) (pData[12] & 0xff) << 8 | (short) (pData[13] & 0xff));
                    if (m_NumSamples < 0) {
                        return 4;
                    }
                    byte[] time_start = new byte[4];
                    byte[] time_end = new byte[4];
                    for (int btoshort = 0; btoshort < 4; btoshort++) {
                        time_start[btoshort] = pData[btoshort + 16];
                        time_end[btoshort] = pData[btoshort + 20];
                    }
                    m_Interval.high = byte2Long(time_start);
                    m_Interval.low = byte2Long(time_end);
                    // Arrays are sized to the sample count. The averages array is handed to the
                    // list node below and filled in place by the record step.
                    m_pRmsSample = new OHCO_RMS_SUMMARY_SAMPLE[m_NumSamples];
                    m_pRmsSampleAvg = new RmsAvgValue[m_NumSamples];
                    for (int i = 0; i < m_NumSamples; i++) {
                        m_pRmsSample[i] = new OHCO_RMS_SUMMARY_SAMPLE();
                        m_pRmsSampleAvg[i] = new RmsAvgValue();
                        for(int j = 0 ; j < 3 ; j++)
                        {
                            m_pRmsSample[i].i_rms[j] = new  MinMaxAvg();
                            m_pRmsSample[i].v_rms[j] = new  MinMaxAvg();
                        }
                    }

                    long TimeIntervalUINT64 = (m_Interval.high <<32|m_Interval.low);

                    RmsTbl pRMSTbl = new RmsTbl();
                    // The table covers from its own timestamp to start + count × interval. For
                    // example, start 1000, 60 samples and interval 10 give EndTime 1600.
                    pRMSTbl.StartTime = (m_TblTimeStamp.high <<32|m_TblTimeStamp.low);
                    pRMSTbl.EndTime =     (pRMSTbl.StartTime + m_NumSamples * TimeIntervalUINT64);
                    pRMSTbl.NumSamples =  m_NumSamples;
                    pRMSTbl.pStartSamples = m_pRmsSampleAvg;

                    pRMSTblNode = new RmsTblLinkList();
                    pRMSTblNode.RmsTblPtr = pRMSTbl;
                    pRMSTblNode.Next = null;

                    // The first table becomes the list head. Later tables are linked after the
                    // last node, found by walking pCurrentRmsTbl, which is started from the head
                    // when it is still null.
                    if (m_pStartRMSTbl == null) {
                        m_pStartRMSTbl = new RmsTblLinkList();
                        m_pStartRMSTbl.RmsTblPtr = pRMSTblNode.RmsTblPtr;
                        m_pStartRMSTbl.Next = null;
                    } else {
                        if (pCurrentRmsTbl != null) {
                            while (pCurrentRmsTbl.Next != null) {
                                pCurrentRmsTbl = pCurrentRmsTbl.Next;
                            }
                        } else {
                            pCurrentRmsTbl = m_pStartRMSTbl;
                        }
                        pCurrentRmsTbl.Next = pRMSTblNode;
                    }
                    m_DataIndex = 0;
                    m_TableState = 2;
                    SizeToExtract = m_FieldSize;
                    RetVal = 1;
                    // After the fixed part, each 72-byte record holds three voltage and then three
                    // current min/max/avg triples.
                    m_FieldSize = 72;
                } else if (m_TableState == 2) {
                    byte[] Vrms_mn = new byte[4];
                    byte[] Vrms_mx = new byte[4];
                    byte[] Vrms_av = new byte[4];

                    byte[] Irms_mn = new byte[4];
                    byte[] Irms_mx = new byte[4];
                    byte[] Irms_av = new byte[4];
                    int j = 0;
                    // Unlike the waveform loop, the offset restarts at 0 on every pass, because
                    // each pass begins at the front of the buffer.
                    dataOffset = 0;
                    while ((SizeToExtract >= 72) && (m_DataIndex < m_NumSamples)) {
                        for (int count = 0; count < 3; count++) {
                            int i = 0;
                            // For channel c, the voltage min, max and avg are at dataOffset, +4
                            // and +8, and the current triple lies 36 bytes further on. Stepping 12
                            // per channel and then 36 more puts record k at byte 72·k.
                            for (int btoshort = dataOffset; btoshort < dataOffset + 4; btoshort++) {
                                Vrms_mn[i] = pData[btoshort];
                                Vrms_mx[i] = pData[btoshort + 4];
                                Vrms_av[i] = pData[btoshort + 8];

                                Irms_mn[i] = pData[btoshort + 36];
                                Irms_mx[i] = pData[btoshort + 40];
                                Irms_av[i] = pData[btoshort + 44];

                                if (i == 3) {
                                    m_pRmsSample[m_DataIndex].v_rms[count].mn = bytearray2float(Vrms_mn);
                                    m_pRmsSample[m_DataIndex].i_rms[count].mn = bytearray2float(Irms_mn);

                                    m_pRmsSample[m_DataIndex].v_rms[count].mx = bytearray2float(Vrms_mx);
                                    m_pRmsSample[m_DataIndex].i_rms[count].mx = bytearray2float(Irms_mx);

                                    m_pRmsSample[m_DataIndex].v_rms[count].av = bytearray2float(Vrms_av);
                                    m_pRmsSample[m_DataIndex].i_rms[count].av = bytearray2float(Irms_av);

                                    i = 0;
                                }
                                i++;
                            }
                            // Copies each average into the shared averages array, so the RmsTbl
                            // node in the list sees the values as soon as they are decoded.
                            m_pRmsSampleAvg[m_DataIndex].Vavg[count] = m_pRmsSample[m_DataIndex].v_rms[count].av;
                            m_pRmsSampleAvg[m_DataIndex].Aavg[count] = m_pRmsSample[m_DataIndex].i_rms[count].av;
                            dataOffset = dataOffset + 12;
                        }

                        SizeToExtract = SizeToExtract - 72;
                        dataOffset = dataOffset + 36;
                        m_DataIndex++;
                        j++;
                    }
                    // Reports the bytes of the whole records decoded. The table ends once all
                    // announced samples are in.
                    SizeToExtract = j * 72;
                    RetVal = 1;
                    if (m_DataIndex >= m_NumSamples) {
                        m_TableState = 0;
                    }
                }
            }
            break;
            case 13:
            case 15:
            {
                RetVal = 1;
            }
            break;
            case 16:
            {
                // Unit-name table: the name occupies the table length minus its 12-byte fixed part
                // and is read in the second step.
                if (m_TableState == 0) {
                    SizeToExtract = m_FieldSize;
                    RetVal = 1;
                    m_FieldSize = m_TblLen - 12;
                    m_TableState = 2;
                } else if (m_TableState == 2) {
                    m_UnitNameLen = (short) (m_TblLen - 12);
                    Log.v("m_UnitNameLen", Short.toString(m_UnitNameLen));
                    if (m_UnitNameLen > 0) {
                        m_pUnitName = new byte[m_UnitNameLen + 1];
                        unitname_chars = new short[m_UnitNameLen + 1];
                        int ui = 0;
                        // Pairs of bytes form one 16-bit value in big-endian order, stored at the
                        // odd index of each pair, while the even index gets 0. For example, bytes
                        // 00 41 00 42 give entries 0, 'A', 0, 'B'.
                        for (int schar = 0; schar < m_UnitNameLen; schar++) {
                            m_pUnitName[ui] = pData[schar];
                            ui++;
                            // every second byte completes one character
                            if (ui == 2) {
                                ui = 0;
                                unit_name = bytearray2short(m_pUnitName);
                                unitname_chars[schar] = unit_name;
                            } else {
                                unitname_chars[schar] = 0;
                            }
                        }
                    }
                    pName = new char[m_UnitNameLen];
                    uname = new char[m_UnitNameLen];
                    for (int i = 0; i < m_UnitNameLen; i++) {
                        pName[i] = (char) unitname_chars[i];
                    }
                    int ui = 0;
                    // When the first name byte is 0, the odd entries hold the characters, so they
                    // are packed to the front of uname. Otherwise, the first half of pName is
                    // copied as is.
                    if (pData[0] == 0) {
                        for (int i = 0; i < pName.length; i++) {
                            if (i % 2 != 0) {
                                uname[ui] = pName[i];
                                ui++;
                            }
                        }
                    } else {
                        Log.v("unitname_chars else part", "*************************");
                        for (int i = 0; i < pName.length / 2; i++) {
                            uname[i] = pName[i];
                        }
                    }
                    // odinname has one char per name byte, so the packed characters fill only its
                    // first half. OnMsgTTypUnitName then raises m_bUnitNameReceived.
                    odinname = String.valueOf(uname);
                    SizeToExtract = m_FieldSize;
                    RetVal = 1;
                    OnMsgTTypUnitName();
                    m_TableState = 0;
                }
            }
            break;
            case 17:
            case 18:
            {
                RetVal = 1;
            }
            break;
            case 19:
            case 20:
            case 21:
            case 22:
            {
                RetVal = 1;
            }
            break;

            // Annotation tables: the first step consumes the 12-byte fixed part. A table with no
            // extra payload is appended to the annotation list at once. Otherwise, the second step
            // waits for m_TblLen buffered bytes, copies the payload from byte 16 into m_Info and
            // consumes m_InfoLnth bytes before appending.
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                if (m_TableState == 0) {
                    SizeToExtract = m_FieldSize;
                    m_AnType = m_MsgTblType;
                    m_InfoLnth = (short) (m_TblLen - 12);
                    RetVal = 1;
                    m_FieldSize = m_TblLen;
                    if (m_InfoLnth == 0) {
                        m_TableState = 0;
                        OnMsgTTypAnnotate();
                    } else {
                        m_TableState = 2;
                    }
                } else if (m_TableState == 2) {
                    if (m_Info != null) {
                        m_Info = null;
                    }
                    m_Info = new byte[m_InfoLnth];
                    System.arraycopy(pData, 16, m_Info, 0, m_InfoLnth);
                    SizeToExtract = m_InfoLnth;
                    RetVal = 1;
                    m_TableState = 0;
                    OnMsgTTypAnnotate();
                }
                break;
            // Reads the channel and id at bytes 12 and 14, then consumes the whole table by its
            // declared length.
            case 35:
            {
                byte[] channel = new byte[2];
                byte[] id = new byte[2];
                m_AnType = m_MsgTblType;
                for (int btoshort = 0; btoshort < 2; btoshort++) {
                    channel[btoshort] = pData[btoshort + 12];
                    id[btoshort] = pData[btoshort + 14];
                }
                bytearray2short(channel);
                bytearray2short(id);
                SizeToExtract = m_TblLen;
                RetVal = 1;
            }
            break;
            // Reads two 4-byte values at bytes 12 and 16 into a local timestamp, then consumes the
            // whole table by its declared length.
            case 36:
            {
                OhcoCommonHeader.OHCO_TIMESTAMP m_NewStamp = pCommonHdr.new OHCO_TIMESTAMP();
                byte[] time_start = new byte[4];
                byte[] time_end = new byte[4];
                m_AnType = m_MsgTblType;
                for (int btoshort = 0; btoshort < 4; btoshort++)
                {
                    time_start[btoshort] = pData[btoshort + 12];
                    time_end[btoshort] = pData[btoshort + 16];
                }
                int begin = bytearray2int(time_start);
                int end = bytearray2int(time_end);
                m_NewStamp.high = begin;
                m_NewStamp.low = end;
                SizeToExtract = m_TblLen;
                RetVal = 1;
            }
            break;
            // Firmware version tables: each type maps to a fixed slot from 1 to 13 in m_FVersions,
            // and the version word sits at bytes 12 to 15.
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 48:
            case 52:
            case 57:
            case 58:

                if (m_TableState == 0)
                {
                    switch(m_MsgTblType)
                    {
                        case 37:
                            m_FirmwaredID = 1;
                        break;
                        case 38:
                            m_FirmwaredID = 2;
                            break;
                        case 39:
                            m_FirmwaredID = 3;
                            break;
                        case 40:
                            m_FirmwaredID = 4;
                            break;
                        case 41:
                            m_FirmwaredID = 5;
                            break;
                        case 42:
                            m_FirmwaredID = 6;
                            break;
                        case 43:
                            m_FirmwaredID = 7;
                            break;
                        case 44:
                            m_FirmwaredID = 8;
                            break;
                        case 45:
                            m_FirmwaredID = 9;
                            break;
                        case 48:
                            m_FirmwaredID = 10;
                            break;
                        case 52:
                            m_FirmwaredID = 11;
                            break;
                        case 57:
                            m_FirmwaredID = 12;
                            break;
                        case 58:
                            m_FirmwaredID = 13;
                            break;
                        default:
                            break;
                    }
                    SizeToExtract = m_FieldSize;
                    RetVal = 1;

                    // Bytes beyond the 16-byte fixed part are read in a second step. When there
                    // are none, m_FieldSize is 0 or negative, the table finishes here, and the
                    // version is stored at once.
                    m_FieldSize = (short)(m_TblLen-16);
                    if(m_FieldSize > 0)
                    {
                        m_TableState = 2;
                    }

                    byte[] firm_id = new byte[4];
                    for (int btoshort = 0; btoshort < 4; btoshort++) {
                        firm_id[btoshort] = pData[btoshort + 12];
                    }
                    m_FirmwareVersion = bytearray2int(firm_id);
                    if(m_MsgTblType == 37)
                    {
                        long VersionMajor = m_FirmwareVersion >> 16;
                    }
                    if (m_TableState != 2) {
                        m_TableState = 0;
                        OnMsgTTypVersions();
                    }

                } else if ((m_TableState == 2) && (BytesRead >= m_FieldSize)) {
                    // Type 45 copies the 32-byte serial number from the front of the extra bytes.
                    if (45 == m_MsgTblType) {
                        if(m_TblLen > 16){
                            System.arraycopy(pData, 0, m_pSerialNo, 0, m_pSerialNo.length);
                        }
                        SizeToExtract = m_FieldSize;
                        RetVal = 1;
                        m_TableState = 0;
			            OnMsgTTypVersions();
                    }
                    // Type 40 keeps all extra bytes in m_pBtExtraInfo, sized from the table length
                    // minus 16. For example, a length of 40 gives 24 bytes.
                    if (40 == m_MsgTblType) {
                        if(m_TblLen > 16){
                            m_BtExtraInfoSize = (short)(m_TblLen - 16);
                            m_pBtExtraInfo = new byte[m_BtExtraInfoSize];
                            System.arraycopy(pData, 0, m_pBtExtraInfo, 0, m_pBtExtraInfo.length);
                        }
                        SizeToExtract = m_FieldSize;
                        RetVal = 1;
                        m_TableState = 0;
                        OnMsgTTypVersions();
                    }
                }
            break;
            case 49:
            {
                if (m_TableState == 0)
                {
                    byte[] Body_lth = new byte[4];
                    byte[] inuse_size = new byte[4];
                    byte[] time_start = new byte[4];
                    byte[] time_end = new byte[4];
                    for (int btoshort = 0; btoshort < 4; btoshort++)
                    {
                        // Table-fin: the summary end time is at bytes 20 to 27, and the start is
                        // this table's own header timestamp.
                        time_start[btoshort] = pData[btoshort + 20];
                        time_end[btoshort] = pData[btoshort + 24];
                    }
                    m_DSumEnd.high = byte2Long(time_start);
                    m_DSumEnd.low = byte2Long(time_end);
                    // m_DSumStart now shares the object in m_TblTimeStamp. Later tables assign a
                    // new object to m_TblTimeStamp instead of changing this one.
                    m_DSumStart = m_TblTimeStamp;
                    BigInteger Start_high = new BigInteger(time_start);
                    BigInteger Start_low  = new BigInteger(time_end);
                    bigSumEnd.high = Start_high.longValue();
                    bigSumEnd.low = Start_low.longValue();
                    bigSumStart = big_TblTimeStamp;
                    for (int i = 0, k = 16; i < 4; i++, k++)
                    {
                        Body_lth[i] = pData[k];
                    }
                    for (int i = 0, k = 32; i < 4; i++, k++)
                    {
                        inuse_size[i] = pData[k];
                    }
                    m_u32FinBodyLen = byte2Long(Body_lth);
                    byte2Long(inuse_size);

                    // The body length at bytes 16 to 19 replaces m_BodyLen, so parseData compares
                    // the running body count against this value from here on.
                    m_BodyLen = m_u32FinBodyLen;
                    SizeToExtract = m_TblLen;
                    RetVal = 1;
                    // Sets the download flags and runs the summary time conversion.
                    OnMsgTtypeTblFin();
                }
            }
            break;
            case 50:
            {
                RetVal = 1;
            }
            break;
            case 51:
            {
                RetVal = 1;

            }
            break;
            case 53:
            case 54:
            case 55:
            {
                RetVal = 1;
            }
            break;
            // User-comment table: it waits until the whole declared table length is buffered, not
            // only the fixed part.
            case 62:{
                    if (BytesRead < m_TblLen) {
                        return 0;
                    }
                    // The text length is the table length minus 12, rounded down to an even count.
                    // For example, a length of 21 gives 8 bytes taken from byte 12.
                    int len = (((m_TblLen - 12) / 2) * 2);
                    byte[] pInfo = new byte[len];
                    System.arraycopy(pData, 12, pInfo, 0, len);
                    Usercommentstr = new String(pInfo).toCharArray();
                    m_uname = new char[Usercommentstr.length];
                    int i = 0;
                    for (int btoshort = 0; btoshort < Usercommentstr.length; btoshort++) {
                        // If the first text byte is 0, only odd-index chars are kept, packing
                        // 16-bit big-endian text with a zero high byte. Otherwise, every char is
                        // kept.
                        if (pData[12] == 0) {
                            if (btoshort % 2 != 0) {
                                m_uname[i] = Usercommentstr[btoshort];
                                i++;
                            }
                        } else {
                            m_uname[btoshort] = Usercommentstr[btoshort];
                        }
                    }
                    m_UserCommentsStr = String.valueOf(m_uname);
                    int uactual = m_UserCommentsStr.length();
                    SizeToExtract = m_TblLen;
                    RetVal = 1;
            }
            break;
            // An unknown table type returns 4, and parseData drops the buffer and resets both
            // state machines.
            default:
                RetVal = 4;
                break;
        }
        }
        catch(Exception e){
        // Any exception while decoding requests a full reset. Zeroing m_Datasize ends parseData's
        // loop for this call, and the reset is applied on the next pass.
        m_bMsgCancelReceived = false;
        m_BytesRemaining = 0;
        m_BytesExtracted = 0;
        m_Datasize     = 0;
        tempDataSize = 0;
        m_bResetParser = true;
     }
        return RetVal;
}


/**
 * Reads the first four bytes as a big-endian IEEE float, which is ByteBuffer's default order.
 * Fewer than four bytes throws BufferUnderflowException.
 */
public float bytearray2float(byte[] b) {
    ByteBuffer buf = ByteBuffer.wrap(b);
    return buf.getFloat();
}

/**
 * Signed big-endian int from the first four bytes. For four bytes, this gives the same result as
 * byte2Int.
 */
public int bytearray2int(byte[] b) {
    ByteBuffer buf = ByteBuffer.wrap(b);
    return buf.getInt();
}

/**
 * Signed big-endian short from the first two bytes. Longer arrays, such as the unit-name buffer,
 * have their remaining bytes ignored.
 */
public short bytearray2short(byte[] b) {
    ByteBuffer buf = ByteBuffer.wrap(b);
    return buf.getShort();
}

/**
 * Reads eight bytes big-endian. Callers prepend four zero bytes so a 32-bit field comes out
 * unsigned.
 */
public long bytearray2long(byte[] b) {
    ByteBuffer buf = ByteBuffer.wrap(b);
    return buf.getLong();
}

/**
 * Masks each byte to 0 to 255 and packs them big-endian into an int. Bytes FF FF FF FE give -2,
 * which is why status codes such as -1 and -5 can be matched in the mode handlers.
 */
public int byte2Int(byte[] ohcostatus)
{
    OhcoCommonHeader.TIME_STAMP timestamp=new OhcoCommonHeader.TIME_STAMP();
    timestamp.tStamp1 = (short) ((short) ohcostatus[0] & 0xff);
    timestamp.tStamp2 = (short) ((short) ohcostatus[1] & 0xff);
    timestamp.tStamp3 = (short) ((short) ohcostatus[2] & 0xff);
    timestamp.tStamp4 = (short) ((short) ohcostatus[3] & 0xff);
    int status = timestamp.tStamp1 << 24 | timestamp.tStamp2 << 16 | timestamp.tStamp3 << 8 | timestamp.tStamp4;
    return status;
}

/**
 * Same packing into a long without sign extension, so the result lies between 0 and 4294967295.
 * For example, FF FF FF FE gives 4294967294. This lets a high and a low half be joined as high <<
 * 32 | low.
 */
public long byte2Long(byte[] ohcostatus)
{
    OhcoCommonHeader.TIME_STAMP timestamp = new OhcoCommonHeader.TIME_STAMP();
    timestamp.tStamp1 = (short) ((short) ohcostatus[0] & 0xff);
    timestamp.tStamp2 = (short) ((short) ohcostatus[1] & 0xff);
    timestamp.tStamp3 = (short) ((short) ohcostatus[2] & 0xff);
    timestamp.tStamp4 = (short) ((short) ohcostatus[3] & 0xff);

    long status = ((long)timestamp.tStamp1 << 24 | (long)timestamp.tStamp2 << 16 | (long)timestamp.tStamp3 << 8 | (long)timestamp.tStamp4);
    return status;
}

 void OnMsgMTypVersions()
 {
 }

 /**
  * Builds the plot points once both waveform tables have arrived. After the first table it returns
  * without changes.
  */
 void OnMsgMtypeLiveData()
{
    // Two live tables are joined into one waveform
    int TotalPoints = 0;

    if (m_NumWaveTblRecvd == 2)
    {

        m_NumWaveTblRecvd = 0;
        // Point count is limited by twice the last table's points, the slots filled, and the
        // buffer size. For example, two 256-point tables give min(512, 512, 512) = 512.
        TotalPoints = Math.min(m_NumPoints * 2, Math.min(m_Index, m_pWaveElements.length));
        for(int j = 0;j < 1;j++)
        {
            // x positions run 0 to 424. With a device connected, ground voltage and the five
            // current channels are copied raw, and the phase voltages come from the switch below.
            // Without one, every y is cleared first. The switch still runs in both cases.
            if(Macros.deviceconnected) // a device is connected: copy its channels, otherwise clear them
            {
                for (int i = 0; i < 425; i++) {
                    m_PointVG[i].x = i;
                    m_PointVN[i].x = i;
                    m_PointV3[i].x = i;
                    m_PointV2[i].x = i;
                    m_PointV1[i].x = i;
                    m_PointVG[i].x = i;
                    m_PointIG[i].x = i;
                    m_PointIN[i].x = i;
                    m_PointI3[i].x = i;
                    m_PointI2[i].x = i;
                    m_PointI1[i].x = i;
                    m_PointIG[i].x = i;
                    // ground voltage and current channels
                    m_PointVG[i].y = m_pWaveElements[i].v_ch[4];
                    m_PointI1[i].y = m_pWaveElements[i].i_ch[0];
                    m_PointI2[i].y = m_pWaveElements[i].i_ch[1];
                    m_PointI3[i].y = m_pWaveElements[i].i_ch[2];
                    m_PointIN[i].y = m_pWaveElements[i].i_ch[3];
                    m_PointIG[i].y = m_pWaveElements[i].i_ch[4];
                }
            }
            else
            {
                for (int i = 0; i < 425; i++) {
                    m_PointVG[i].x = i;
                    m_PointVN[i].x = i;
                    m_PointV3[i].x = i;
                    m_PointV2[i].x = i;
                    m_PointV1[i].x = i;
                    m_PointIG[i].x = i;
                    m_PointIN[i].x = i;
                    m_PointI3[i].x = i;
                    m_PointI2[i].x = i;
                    m_PointI1[i].x = i;
                    m_PointV1[i].y = 0.0;
                    m_PointVG[i].y = 0.0;
                    m_PointVN[i].y = 0.0;
                    m_PointV3[i].y = 0.0;
                    m_PointV2[i].y = 0.0;
                    m_PointI1[i].y = 0.0;
                    m_PointIG[i].y = 0.0;
                    m_PointIN[i].y = 0.0;
                    m_PointI3[i].y = 0.0;
                    m_PointI2[i].y = 0.0;
                }
            }
        }
    }
    else
    {
        return;
    }

    // Build the voltage waveforms from the channel differences and scale them
    switch (m_PowerType) {
        // Phase voltages are channel differences times the phase scale from OnMsgPowerSettings.
        // For example, channel 0 at 170, channel 3 at 2 and scale 1.5 give V1 = 168 × 1.5 = 252.
        case 0: // 1-ph with neutral
        {
            for (int i = 0; i < TotalPoints; i++) {
                m_PointV1[i].y = m_pWaveElements[i].v_ch[0] - m_pWaveElements[i].v_ch[3];
                m_PointV1[i].y = m_PointV1[i].y * m_VoltScale[0].PhaseScaleValue;
                m_PointVN[i].y = m_pWaveElements[i].v_ch[3] - m_pWaveElements[i].v_ch[4];
                m_PointVN[i].y = m_PointVN[i].y * m_VoltScale[3].PhaseScaleValue;
            }


        }
            break;
        case 1: // 3-ph wye
        {
            for (int i = 0; i < TotalPoints; i++) {
                m_PointV1[i].y = m_pWaveElements[i].v_ch[0] - m_pWaveElements[i].v_ch[3];
                m_PointV1[i].y = m_PointV1[i].y * m_VoltScale[0].PhaseScaleValue;
                m_PointV2[i].y = m_pWaveElements[i].v_ch[1] - m_pWaveElements[i].v_ch[3];
                m_PointV2[i].y = m_PointV2[i].y * m_VoltScale[1].PhaseScaleValue;
                m_PointV3[i].y = m_pWaveElements[i].v_ch[2] - m_pWaveElements[i].v_ch[3];
                m_PointV3[i].y = m_PointV3[i].y * m_VoltScale[2].PhaseScaleValue;
                m_PointVN[i].y = m_pWaveElements[i].v_ch[3] - m_pWaveElements[i].v_ch[4];
                m_PointVN[i].y = m_PointVN[i].y * m_VoltScale[3].PhaseScaleValue;
            }


        }
        break;
        // Delta-style types use line-to-line differences, with channel 2 minus channel 0 for the
        // third phase, and no neutral trace.
        case 2: // 3-ph delta
        {
            for (int i = 0; i < TotalPoints; i++) {
                m_PointV1[i].y = m_pWaveElements[i].v_ch[0] - m_pWaveElements[i].v_ch[1];
                m_PointV1[i].y = m_PointV1[i].y * m_VoltScale[0].PhaseScaleValue;
                m_PointV2[i].y = m_pWaveElements[i].v_ch[1] - m_pWaveElements[i].v_ch[2];
                m_PointV2[i].y = m_PointV2[i].y * m_VoltScale[1].PhaseScaleValue;
                m_PointV3[i].y = m_pWaveElements[i].v_ch[2] - m_pWaveElements[i].v_ch[0];
                m_PointV3[i].y = m_PointV3[i].y * m_VoltScale[2].PhaseScaleValue;
            }


        }
        break;
        case 3: // 1-ph split phase
        {
            for (int i = 0; i < TotalPoints; i++) {
                m_PointV1[i].y = m_pWaveElements[i].v_ch[0] - m_pWaveElements[i].v_ch[3];
                m_PointV1[i].y = m_PointV1[i].y * m_VoltScale[0].PhaseScaleValue;
                m_PointV2[i].y = m_pWaveElements[i].v_ch[1] - m_pWaveElements[i].v_ch[3];
                m_PointV2[i].y = m_PointV2[i].y * m_VoltScale[1].PhaseScaleValue;
                m_PointVN[i].y = m_pWaveElements[i].v_ch[3] - m_pWaveElements[i].v_ch[4];
                m_PointVN[i].y = m_PointVN[i].y * m_VoltScale[3].PhaseScaleValue;
            }
        }
        break;
        case 5: // 3-ph IT
        case 6: // 3-ph high leg
        case 7: // 3-ph open leg
        {
            for (int i = 0; i < TotalPoints; i++) {
                m_PointV1[i].y = m_pWaveElements[i].v_ch[0] - m_pWaveElements[i].v_ch[1];
                m_PointV1[i].y = m_PointV1[i].y * m_VoltScale[0].PhaseScaleValue;
                m_PointV2[i].y = m_pWaveElements[i].v_ch[1] - m_pWaveElements[i].v_ch[2];
                m_PointV2[i].y = m_PointV2[i].y * m_VoltScale[1].PhaseScaleValue;
                m_PointV3[i].y = m_pWaveElements[i].v_ch[2] - m_pWaveElements[i].v_ch[0];
                m_PointV3[i].y = m_PointV3[i].y * m_VoltScale[2].PhaseScaleValue;
            }
        }
        break;
        case 9: { // 2 element delta
            for (int i = 0; i < TotalPoints; i++) {
                m_PointV1[i].y = m_pWaveElements[i].v_ch[0] - m_pWaveElements[i].v_ch[1];
                m_PointV1[i].y = m_PointV1[i].y * m_VoltScale[0].PhaseScaleValue;
                m_PointV2[i].y = m_pWaveElements[i].v_ch[1] - m_pWaveElements[i].v_ch[2];
                m_PointV2[i].y = m_PointV2[i].y * m_VoltScale[1].PhaseScaleValue;
                m_PointV3[i].y = m_pWaveElements[i].v_ch[2] - m_pWaveElements[i].v_ch[0];
                m_PointV3[i].y = m_PointV3[i].y * m_VoltScale[2].PhaseScaleValue;
            }
        }
        break;
        case 4: // 1-ph IT no neutral
        {
            for (int i = 0; i < TotalPoints; i++) {
                m_PointV1[i].y = m_pWaveElements[i].v_ch[0] - m_pWaveElements[i].v_ch[1];
                m_PointV1[i].y = m_PointV1[i].y * m_VoltScale[0].PhaseScaleValue;
            }
        }
        break;
        case 10: // 2 1/2 element wye
        {
            for (int i = 0; i < TotalPoints; i++) {
                m_PointV1[i].y = m_pWaveElements[i].v_ch[0] - m_pWaveElements[i].v_ch[3];
                m_PointV1[i].y = m_PointV1[i].y * m_VoltScale[0].PhaseScaleValue;

                m_PointV3[i].y = m_pWaveElements[i].v_ch[2] - m_pWaveElements[i].v_ch[3];
                m_PointV3[i].y = m_PointV3[i].y * m_VoltScale[2].PhaseScaleValue;

                // With no measured phase 2, its trace is the negated sum of the other two
                // neutral-referenced differences. For example, raw differences of 100 and -40 give
                // -60 before scaling.
                m_PointV2[i].y = -(m_pWaveElements[i].v_ch[0] - m_pWaveElements[i].v_ch[3] + (m_pWaveElements[i].v_ch[2] - m_pWaveElements[i].v_ch[3]));
                m_PointV2[i].y = m_PointV2[i].y * m_VoltScale[1].PhaseScaleValue;

                m_PointVN[i].y = m_pWaveElements[i].v_ch[3] - m_pWaveElements[i].v_ch[4];
                m_PointVN[i].y = m_PointVN[i].y * m_VoltScale[3].PhaseScaleValue;
            }
        }
        break;
        // Power type 8 and unknown types leave the voltage y values as set above.
        default:
            break;
    }
}

/**
 * Only raises the flag. The counters and states are cleared at the start of the next pass of
 * parseData's loop.
 */
void ProcessParseError()
{
    m_bResetParser = true;
}

 void OnMessageComplete()
{
    // For live-data messages, the table types listed in the header mark which kinds of data this
    // message delivered. Flags are only set here, never cleared.
    if (3 == m_MsgTyp)
    {
        for (int i = 0; i < 6; i++)
        {
            switch (m_HdrTbltype[i])
            {
                case 1:
                    m_bWaveformDataAvailable = true;
                    break;
                case 2:
                    m_bHarmonicsDataAvailable = true;
                    break;
                case 3:
                    m_bPowerSettingDataAvl = true;
                    break;
                case 10:
                    m_bMeterDataAvailable = true;
                    break;
                case 62:
                    m_bUserCommentsDataAvl = true;
                    break;

                default:
                    break;
            }
        }
    }
}

/**
 * Stores the version in the slot chosen by the table type and adds the table length to the running
 * total. The total returns to 0 once it reaches the message body length, so the next version
 * message starts a new count.
 */
void OnMsgTTypVersions()
{
    if((m_FirmwaredID > 0) && (m_FirmwaredID < 14))
    {
        m_FVersions[m_FirmwaredID] = m_FirmwareVersion;
        TotalDataSize = TotalDataSize + m_TblLen;
    }
    // For example, with a body length of 80, five 16-byte version tables bring TotalDataSize to
    // 80, and it resets to 0.
    if(TotalDataSize >= m_BodyLen)
    {
        TotalDataSize = 0;
    }
}

void OnMsgTTypUnitName(){
    m_bUnitNameReceived = true;
}

 /**
  * Joins the table timestamp into 64 bits, converts it to local time and turns it into calendar
  * fields in Temp_IM_time.
  */
 void OnTableTypFileName(){

    OhcoCommonHeader.LARGE_INTEGER hStartTime = new OhcoCommonHeader.LARGE_INTEGER();
    HighTimeFormat tmp = new OhcoCommonHeader.HighTimeFormat();
    hStartTime.LowPart = m_TblTimeStamp.low;
    hStartTime.HighPart = m_TblTimeStamp.high;
    hStartTime.QuadPart = (m_TblTimeStamp.high <<32|m_TblTimeStamp.low);
    hStartTime = HighTime.toLocal(hStartTime);
    // Splits the converted value back into halves. For example, QuadPart 0x100000005 gives
    // HighPart 1 and LowPart 5.
    hStartTime.HighPart = hStartTime.QuadPart >> 32;
    hStartTime.LowPart = hStartTime.QuadPart - (hStartTime.HighPart << 32);
    Temp_IM_time = HighTime.convertLongLongToTime(hStartTime,tmp);
}

/**
 * Raises the gate and the download flags before calling the conversion, so that OnMsgMTypDataSum
 * actually runs.
 */
void OnMsgTtypeTblFin() {
    m_bTblFinReceived = true;
    m_bDownloadDataAvl = true;
    OnMsgMTypDataSum();
}

void OnMsgMTypDataSum()
{
  try
  {
        // Acts only after a table-fin, and clears the gate first, so each fin table produces one
        // conversion.
        if (m_bTblFinReceived)
        {
            m_bTblFinReceived = false;
            // Start and end are joined as high << 32 | low from halves read unsigned, then
            // converted to local calendar fields in Start_IM_time and End_IM_time.
            m_RMSStartTime = m_DSumStart.high << 32 | m_DSumStart.low;
            m_RMSEndTime = (m_DSumEnd.high << 32 | m_DSumEnd.low);

            OhcoCommonHeader.LARGE_INTEGER hStartTime = new OhcoCommonHeader.LARGE_INTEGER();
            OhcoCommonHeader.HighTimeFormat tmp = new   OhcoCommonHeader.HighTimeFormat();
            hStartTime.LowPart = m_DSumStart.low;
            hStartTime.HighPart = m_DSumStart.high;
            hStartTime.QuadPart = m_RMSStartTime;
            hStartTime = HighTime.toLocal(hStartTime);
            hStartTime.HighPart = hStartTime.QuadPart >> 32;
            hStartTime.LowPart = hStartTime.QuadPart - (hStartTime.HighPart << 32);
            Start_IM_time = HighTime.convertLongLongToTime(hStartTime,tmp);

            Calendar FromTime = Calendar.getInstance();
            // Calendar months are zero-based, so the one-based month from the time format is
            // reduced by one.
            FromTime.set(Start_IM_time.nYear,(Start_IM_time.nMonth-1), Start_IM_time.nDay, Start_IM_time.nHour, Start_IM_time.nMinute, Start_IM_time.nSecond);
            long  fromSeconds = FromTime.getTimeInMillis() / 1000;

            OhcoCommonHeader.LARGE_INTEGER hEndTime = new OhcoCommonHeader.LARGE_INTEGER();
            hEndTime.LowPart = m_DSumEnd.low;
            hEndTime.HighPart = m_DSumEnd.high;
            hEndTime.QuadPart = (m_RMSEndTime);
            hEndTime = HighTime.toLocal(hEndTime);
            hEndTime.HighPart = hEndTime.QuadPart >> 32;
            hEndTime.LowPart = hEndTime.QuadPart - (hEndTime.HighPart << 32);
            HighTimeFormat tmp1 = new OhcoCommonHeader.HighTimeFormat();
            End_IM_time = HighTime.convertLongLongToTime(hEndTime,tmp1);

            Calendar ToTime = Calendar.getInstance();
            ToTime.set(End_IM_time.nYear,End_IM_time.nMonth-1, End_IM_time.nDay, End_IM_time.nHour, End_IM_time.nMinute, End_IM_time.nSecond);
            long  toSeconds = ToTime.getTimeInMillis() / 1000;

            m_bDownloadDataAvl = true;
            m_bRmsData = true;
        }
    }
    catch(Exception e){
        Log.e("OHCO_PARSER","OnMsgMTypDataSum");
    }
}

/**
 * Derives m_MeterData from the meter table. The power type selects how the fundamentals combine
 * into phase magnitudes and which RMS and power entries feed each reading. THD percentages are
 * then formed from the harmonic sums.
 */
public void OnMsgTtypeMeters()
{
    float Magnitude = 0.0f;
    float[] tempMagnitude = new float[5];

    switch (m_PowerType) {
        case 0:// 1-ph with neutral
        case 1:// 3-ph Wye
        case 3:// 1-ph Split Phase
        case 10:// 2 1/2 Element Wye
        {
            for (int i = 0; i <= 2; i++)
            {
            	// With no measured phase B, its phasor is built from the other two: (N − A)·scaleA
            	// + (N − C)·scaleC. For example, A = (100, 0), C = (−50, 86.6), N = (0, 0) and
            	// unit scales give (−50, −86.6), with magnitude 100.
            	if (10 == m_PowerType && 1 == i) //2 1/2 Element Wye phase b
		        {
		            tempPhasor1.re = m_FundMagPhase[0].re;
		            tempPhasor1.im = m_FundMagPhase[0].im;
		            tempPhasor3.re = m_FundMagPhase[2].re;
		            tempPhasor3.im = m_FundMagPhase[2].im;
		
		            tempPhasor2.re = m_FundMagPhase[3].re;
		            tempPhasor2.im = m_FundMagPhase[3].im;
		            tempPhasor1.re = tempPhasor2.re - tempPhasor1.re;
		            tempPhasor1.im = tempPhasor2.im - tempPhasor1.im;
		            tempPhasor1.re *= m_VoltScale[0].PhaseScaleValue;
		            tempPhasor1.im *= m_VoltScale[0].PhaseScaleValue;
		
		            tempPhasor3.re = tempPhasor2.re - tempPhasor3.re;
		            tempPhasor3.im = tempPhasor2.im - tempPhasor3.im;
		            tempPhasor3.re *= m_VoltScale[2].PhaseScaleValue;
		            tempPhasor3.im *= m_VoltScale[2].PhaseScaleValue;
		            tempPhasor1.re += tempPhasor3.re;
		            tempPhasor1.im += tempPhasor3.im;
		
		        }
		        else
		        {           		
		            // Other phases use (phase − N) × phase scale, where N is fundamental entry 3.
		            tempPhasor1.re = m_FundMagPhase[0+i].re;
		            tempPhasor1.im = m_FundMagPhase[0+i].im;
		            tempPhasor2.re = m_FundMagPhase[3].re;
		            tempPhasor2.im = m_FundMagPhase[3].im;
		
		            tempPhasor1.re -= tempPhasor2.re;
		            tempPhasor1.im -= tempPhasor2.im;
		
		            tempPhasor1.re *= m_VoltScale[i].PhaseScaleValue;
		            tempPhasor1.im *= m_VoltScale[i].PhaseScaleValue;
		        }
		
		        tempMagnitude[i] = (float) Math.sqrt((tempPhasor1.re * tempPhasor1.re) + (tempPhasor1.im * tempPhasor1.im));
            }
            // Entries 0 to 3 take RMS, peak and power from the same index. The power factor is
            // active over apparent only when apparent is positive. For example, 1200 W over 1500
            // VA gives 0.8 and 1.2 kW.
            for (int i = 0; i <= 3; i++)
            {
                m_MeterData[i].RMSVolt = m_Vrms[i];
                m_MeterData[i].VPeak = m_VPeak[i];
                m_MeterData[i].VCF = 1.0f;

                if (m_ApparentPwr[i] > 0.0f){
                    m_MeterData[i].PowerFactor = m_ActivePwr[i] / m_ApparentPwr[i];
                }
                else{
                    m_MeterData[i].PowerFactor = 0.0f;
                }

               m_MeterData[i].KiloWatts = m_ActivePwr[i]/1000.0f;
                        m_MeterData[i].KiloVoltAmp = m_ApparentPwr[i]/1000.0f;
                m_MeterData[i].KVAR = m_NonActivePwr[i]/1000.0f;
            }
            // Rewrites entries 0, 1, 2 and 4 in place as differences from entry 3. This happens
            // after the magnitudes were taken, so they use the unmodified values.
            for(int i = 0;i <= 4;i++)
            {
            	if(i != 3)
            	{
                    m_FundMagPhase[i].re = m_FundMagPhase[i].re - m_FundMagPhase[3].re;
                    m_FundMagPhase[i].im = m_FundMagPhase[i].im - m_FundMagPhase[3].im;
                }
            }
            for(int i = 5;i <= 8;i++)
            {
            	m_FundMagPhase[i].re = m_FundMagPhase[i].re;
                m_FundMagPhase[i].im = m_FundMagPhase[i].im;
            }			
            
            // Entry 4 takes voltage from RMS slot 13, and its current and power from index 4.
            m_MeterData[4].RMSVolt = m_Vrms[13];
            m_MeterData[4].VPeak = m_VPeak[13];
            m_MeterData[4].VCF = 1.0f;
            m_MeterData[4].THDVolt =  0.0f;

            m_MeterData[4].RMSCurrent = m_Irms[4];
            m_MeterData[4].APeak = m_IPeak[4];
            m_MeterData[4].ACF = 1.0f;
            m_MeterData[4].THDCurrent =  0.0f;
            if (m_ApparentPwr[4] > 0.0f)
            {
                m_MeterData[4].PowerFactor = m_ActivePwr[4] / m_ApparentPwr[4];
            }
            else{
                m_MeterData[4].PowerFactor = 0.0f;
            }
            m_MeterData[4].KiloWatts = m_ActivePwr[4]/1000.0f;
            m_MeterData[4].KiloVoltAmp = m_ApparentPwr[4]/1000.0f;
            m_MeterData[4].KVAR = m_NonActivePwr[4]/1000.0f;

			break;
        }
        // Delta-style types: phase magnitudes are line-to-line, (Vi − Vi+1) × scale, with phase C
        // paired with phase A.
        case 2:// 3-ph Delta
        case 4:// 1-ph IT No Neutral
        case 5:// 3-ph IT
        case 6:// 3-ph High Leg
        case 7:// 3-ph Open Leg
        case 9:// 2 Element Delta
        {
        	for (int i = 0; i <= 2; i++) {
                tempPhasor1.re = m_FundMagPhase[0 + i].re;
                tempPhasor1.im = m_FundMagPhase[0 + i].im;

                if (i == 2) {
                    tempPhasor2.re = m_FundMagPhase[0].re;
                    tempPhasor2.im = m_FundMagPhase[0].im;
                } else {
                    tempPhasor2.re = m_FundMagPhase[0 + i + 1].re;
                    tempPhasor2.im = m_FundMagPhase[0 + i + 1].im;
                }

                tempPhasor1.re -= tempPhasor2.re;
                tempPhasor1.im -= tempPhasor2.im;
                tempPhasor1.re *= m_VoltScale[i].PhaseScaleValue;
                tempPhasor1.im *= m_VoltScale[i].PhaseScaleValue;

                tempMagnitude[i] = (float) Math.sqrt((tempPhasor1.re * tempPhasor1.re) + (tempPhasor1.im * tempPhasor1.im));
            }
			// Entry 0 is overwritten first, so its original value is kept to form C − A for entry
			// 2.
			float ReFundMagPhaseA = m_FundMagPhase[0].re;
            float ImFundMagPhaseA = m_FundMagPhase[0].im;
            m_FundMagPhase[0].re = m_FundMagPhase[0].re - m_FundMagPhase[1].re;
            m_FundMagPhase[0].im = m_FundMagPhase[0].im - m_FundMagPhase[1].im;

            m_FundMagPhase[1].re = m_FundMagPhase[1].re - m_FundMagPhase[2].re;
            m_FundMagPhase[1].im = m_FundMagPhase[1].im - m_FundMagPhase[2].im;

            m_FundMagPhase[2].re = m_FundMagPhase[2].re - ReFundMagPhaseA;
            m_FundMagPhase[2].im = m_FundMagPhase[2].im - ImFundMagPhaseA;
			for(int i=3;i<=8;i++)
	        {
	            	m_FundMagPhase[i].re = m_FundMagPhase[i].re;
	            	m_FundMagPhase[i].im = m_FundMagPhase[i].im;
	        }
            // Line-to-line voltages come from RMS slots 7 to 9, and powers from indices 4 to 6.
            for (int i = 0, j = 7; j <= 9; i++, j++) {
                m_MeterData[i].RMSVolt = m_Vrms[j];
                m_MeterData[i].VPeak = m_VPeak[j];
                m_MeterData[i].VCF = 1.0f;
            }
            for (int i = 0; i <= 2; i++) {
                if (m_ApparentPwr[i + 4] > 0.0f) {
                    m_MeterData[i].PowerFactor = m_ActivePwr[i + 4] / m_ApparentPwr[i + 4];
                } else {
                    m_MeterData[i].PowerFactor = 0.0f;
                }
                m_MeterData[i].KiloWatts = m_ActivePwr[i + 4] / 1000.0f;
                m_MeterData[i].KiloVoltAmp = m_ApparentPwr[i + 4] / 1000.0f;
                m_MeterData[i].KVAR = m_NonActivePwr[i + 4] / 1000.0f;

            }
            // Entry 3 takes RMS slot 3 and power index 0, and entry 4 takes RMS slot 13 and power
            // index 1.
            int i = 3;

            m_MeterData[i].RMSVolt = m_Vrms[3];
            m_MeterData[i].VPeak = m_VPeak[3];
            m_MeterData[i].VCF = 1.0f;

            if (m_ApparentPwr[0] > 0.0f){
                m_MeterData[i].PowerFactor = m_ActivePwr[0] / m_ApparentPwr[0];
            }
            else{
                m_MeterData[i].PowerFactor = 0.0f;
            }
            m_MeterData[i].KiloWatts = m_ActivePwr[0] / 1000.0f;
            m_MeterData[i].KiloVoltAmp = m_ApparentPwr[0] / 1000.0f;
            m_MeterData[i].KVAR = m_NonActivePwr[0] / 1000.0f;

            i = 4;
            m_MeterData[i].RMSVolt = m_Vrms[13];
            m_MeterData[i].VPeak = m_VPeak[13];
            m_MeterData[i].VCF = 1.0f;
            m_MeterData[i].THDVolt = 0.0f;

            if (m_ApparentPwr[1] > 0.0f){
                m_MeterData[i].PowerFactor = m_ActivePwr[1] / m_ApparentPwr[1];
            }
            else {
                m_MeterData[i].PowerFactor = 0.0f;
            }

            m_MeterData[i].KiloWatts = m_ActivePwr[1]/1000.0f;
            m_MeterData[i].KiloVoltAmp = m_ApparentPwr[1]/1000.0f;
            m_MeterData[i].KVAR = m_NonActivePwr[1]/1000.0f;

		break;
        }
        default:
            break;
    }

    // Entry 3's magnitude comes from the difference of stored entries 3 and 4, as they stand after
    // the per-type rewrite above, scaled and then halved.
    tempPhasor1.re = m_FundMagPhase[3].re;
    tempPhasor1.im = m_FundMagPhase[3].im;
    tempPhasor2.re = m_FundMagPhase[4].re;
    tempPhasor2.im = m_FundMagPhase[4].im;

    tempPhasor1.re -= tempPhasor2.re;
    tempPhasor1.im -= tempPhasor2.im;
    tempPhasor1.re *= m_VoltScale[3].PhaseScaleValue;
    tempPhasor1.im *= m_VoltScale[3].PhaseScaleValue;

    tempMagnitude[3] = (float) Math.sqrt((tempPhasor1.re * tempPhasor1.re) + (tempPhasor1.im * tempPhasor1.im));

    tempMagnitude[3] /= 2.0f;

    // Voltage THD is harmonic sum over fundamental magnitude × 100. For example, 5 over 100 gives
    // 5 %. Power types outside both groups leave magnitudes 0 to 2 at 0, so their THD is 0.
    for (int i = 0;  i <= 3; i++)
    {
        if (tempMagnitude[i] > 0.0f)
        {
            float f = Magnitude * m_VoltScale[i].PhaseScaleValue;
            m_MeterData[i].THDVolt = m_Hgsos[0+i] / tempMagnitude[i];
            m_MeterData[i].THDVolt *= 100.0f;
        }
        else
        {
            m_MeterData[i].THDVolt = 0.0f;
        }

        m_MeterData[i].RMSCurrent = m_Irms[i];
        m_MeterData[i].APeak = m_IPeak[i];
        m_MeterData[i].ACF = 1.0f;

        // Current THD divides harmonic sums 4 to 7 by the magnitudes of fundamentals 5 to 8, and
        // falls back to 0 when a magnitude is 0.
        Magnitude = (float) Math.sqrt((m_FundMagPhase[i + 5].re * m_FundMagPhase[i+5].re) + (m_FundMagPhase[i+5].im * m_FundMagPhase[i+5].im));

        if (Magnitude > 0.0f)
        {
            m_MeterData[i].THDCurrent = m_Hgsos[4+i] / Magnitude;
            m_MeterData[i].THDCurrent *= 100.0f;
        }
        else
        {
            m_MeterData[i].THDCurrent = 0.0f;
        }
    }
    // Entry 4 gets its current readings here, with THD fixed at 0.
    m_MeterData[4].RMSCurrent = m_Irms[4];
    m_MeterData[4].APeak = m_IPeak[4];
    m_MeterData[4].ACF = 1.0f;
    m_MeterData[4].THDCurrent =  0.0f;
}

/*!
	This method is Used to Check the Annotations are present or not and deletes them
	 if available.
*/
public void OnMsgMTypAnnotate()
{
    // Runs only when the head has a successor. It then sets AnnotPtr and CurrFlag to null, so the
    // next annotation table starts a new list. When AnnotPtr is already null, the dereference
    // throws and the catch only logs.
    try{
        if (AnnotPtr.link != null)  // clean up the annotation list
        {
            FlagLink MecDelPtr = new FlagLink();
            FlagLink TempPtr   =  new FlagLink();

            // The loop only follows the links to the end. Nodes are dropped by losing the head
            // reference.
            MecDelPtr = AnnotPtr;		// This is the head of the list
            AnnotPtr = null;	// No next link
            CurrFlag = null;
            while (MecDelPtr != null)	// Walk the list
            {
                TempPtr = MecDelPtr.link;
                MecDelPtr = TempPtr;
            }
        }
    }
    catch (Exception e){
        Log.e("OHCO_PARSER","OnMsgMTypAnnotate");
    }
}

/*!
	This method creates the link list for annotations that are generated
*/
public void OnMsgTTypAnnotate()
{
    // Builds a node from the latest annotation type and the 64-bit table time, high << 32 | low.
    try{
        OhcoCommonHeader.LARGE_INTEGER hStartTime = new  OhcoCommonHeader.LARGE_INTEGER();
        hStartTime.LowPart = m_TblTimeStamp.low;
        hStartTime.HighPart = m_TblTimeStamp.high;
        hStartTime.QuadPart = (m_TblTimeStamp.high << 32 | m_TblTimeStamp.low);

        FlagLink TempFlag = new FlagLink();
        TempFlag.AnnotationType = m_AnType;
        TempFlag.AnnotationTime = hStartTime.QuadPart;
        TempFlag.link = null;

        // With no list, the node's values are copied into a new head. Otherwise, the node is
        // linked after the last one, found by walking CurrFlag from its last position or from the
        // head when CurrFlag is null.
        if (AnnotPtr == null)
        {
            AnnotPtr = new FlagLink();
            AnnotPtr.AnnotationTime = TempFlag.AnnotationTime;
            AnnotPtr.AnnotationType = TempFlag.AnnotationType;
            AnnotPtr.link = null;

        }
        else
        {
            if (CurrFlag != null)
            {
                while (CurrFlag.link != null)
                {
                    CurrFlag = CurrFlag.link;
                }
            }
            else
            {
                CurrFlag = AnnotPtr;
            }
            CurrFlag.link = TempFlag;
        }
    }
    catch (Exception e)
    {
        Log.e("OHCO_PARSER","OnMsgTTypAnnotate");
    }
}

 /**
  * A positive static flag turns AutoIp off. Zero or negative turns it on.
  */
 public void OnMsgMTypIPv4NetConf()
 {
   if (m_Static_flag > 0)
   {
        AutoIp = false;
   }
   else
   {
       AutoIp = true;
   }
}

 /**
  * The flag stays set until parseData's join failure path or the decode catch block clears it.
  */
 public void OnMsgMTypCancel()
 {
   m_bMsgCancelReceived = true;
}

public void OnMsgMTypFileDelete()
{
    switch (m_Status)
    {
        default:
            break;
    }

}

/**
 * Maps the recording period of 7, 14 or 30 to a RecPeriod. Any other value leaves RecPeriod
 * unchanged.
 */
public void OnMsgMTypRecPeriod()
{
    switch (m_Recprd)
    {
        case 7:
        {
            m_RecordingDetails.RecPeriod = Macros.RECORDING_PERIOD.ONE_WEEK;
        }
        break;
        case 14:
        {
            m_RecordingDetails.RecPeriod = Macros.RECORDING_PERIOD.TWO_WEEKS;
        }
        break;
        case 30:
        {
            m_RecordingDetails.RecPeriod = Macros.RECORDING_PERIOD.ONE_MONTH;
        }
        break;
        default:
            break;

    }
    // Snapshot periods 10, 30 and 60 select a capture interval. Any other value, including 0,
    // selects NO_WAVEFORM.
    switch (m_Snapprd)
    {
        case 0:
        {
            m_RecordingDetails.Waveform = Macros.WAVEFORM_CAPTURE.NO_WAVEFORM;
        }
        break;
        case 10:
        {
            m_RecordingDetails.Waveform = Macros.WAVEFORM_CAPTURE.CAPTURE_WAVEFORM_10MTS;
        }
        break;
        case 30:
        {
            m_RecordingDetails.Waveform = Macros.WAVEFORM_CAPTURE.CAPTURE_WAVEFORM_30MTS;
        }
        break;
        case 60:
        {
            m_RecordingDetails.Waveform = Macros.WAVEFORM_CAPTURE.CAPTURE_WAVEFORM_1HR;
        }
        break;
        default:
            m_RecordingDetails.Waveform = Macros.WAVEFORM_CAPTURE.NO_WAVEFORM;
            break;
    }
}

/**
 * Turns the raw power-settings fields into phase maps, polarity, scales, CT data and phase names,
 * then applies the per-power-type helper. Exceptions are caught and printed.
 */
public  void OnMsgPowerSettings()
{
    try {
    //  retrieve the nominal voltage and nominal frequency
    m_NominalVoltFreq.NominalLine_Neutral = m_NomVoltage;
    m_NominalVoltFreq.NominalFrequency = m_NomFreq;

    // Entry i gets only its own PHASE_(i+1) field from input i of each map, so entry 2 receives
    // the third voltage and current inputs.
    for (int i = 0; i < 5; i++) {

        if (i == 0) {
            m_PhaseVoltageSwap[i].PhaseID.PHASE_1 = (short) m_VMapInput.map[i];
            m_PhaseCurrentSwap[i].PhaseID.PHASE_1 = (short) m_IMapInput.map[i];
        } else if (i == 1) {
            m_PhaseVoltageSwap[i].PhaseID.PHASE_2 = (short) m_VMapInput.map[i];
            m_PhaseCurrentSwap[i].PhaseID.PHASE_2 = (short) m_IMapInput.map[i];
        } else if (i == 2) {
            m_PhaseVoltageSwap[i].PhaseID.PHASE_3 = (short) m_VMapInput.map[i];
            m_PhaseCurrentSwap[i].PhaseID.PHASE_3 = (short) m_IMapInput.map[i];
        } else if (i == 3) {
            m_PhaseVoltageSwap[i].PhaseID.PHASE_4 = (short) m_VMapInput.map[i];
            m_PhaseCurrentSwap[i].PhaseID.PHASE_4 = (short) m_IMapInput.map[i];
        } else {
            m_PhaseVoltageSwap[i].PhaseID.PHASE_5 = (short) m_VMapInput.map[i];
            m_PhaseCurrentSwap[i].PhaseID.PHASE_5 = (short) m_IMapInput.map[i];
        }
        // A positive polarity byte inverts the current and 0 clears the inversion. A negative
        // byte, 0x80 or above, leaves the previous setting.
        if (m_Polarity[i] > 0) {
            m_PhaseCurrentSwap[i].PolarityInverted = true;
        } else if (m_Polarity[i] == 0) {
            m_PhaseCurrentSwap[i].PolarityInverted = false;
        }
        m_VoltScale[i].PhaseScaleValue  = m_Vscale[i];
        m_CurrentScale[i].PhaseScaleValue = m_Iscale[i];

    }
    // Finds the largest CT scale with a floor of 0.1. For example, scales {5, 100, 0, 0, 0} give
    // 100, and all zeros give 0.1.
    m_MaxCurrentScale = 0.1f;
    for (int i = 0; i < 5; i++) {

        m_CTInfo.id[i] = m_CTScale.id[i];
        m_CTInfo.scale[i] = m_CTScale.scale[i];
        CTInfo[i] = m_CTInfo.id[i];
        if (m_MaxCurrentScale < m_CTScale.scale[i]) {
            m_MaxCurrentScale = m_CTScale.scale[i];
        }
    }

    // Clears every previous "not updated" mark, so only the marks set below for the current power
    // type remain.
    for (int Ph_Sel_staus = 0;Ph_Sel_staus < 10; Ph_Sel_staus++) {
        if(2 == m_PhaseDetails[Ph_Sel_staus].PHASE_SELECTION_STATUS)
            m_PhaseDetails[Ph_Sel_staus].PHASE_SELECTION_STATUS = 0;
    }
        // Phase_Selection 0 gives letter names such as A, B and AN. Any other value gives L1, L2
        // and L1N names.
        if(SplashScreenActivity.Phase_Selection == 0)
        {
                m_PhaseDetails[5].PhaseName = "A";
                m_PhaseDetails[6].PhaseName = "B";
                m_PhaseDetails[7].PhaseName = "C";
                m_PhaseDetails[8].PhaseName = "N";
                m_PhaseDetails[9].PhaseName = "G";
            if(InitailizeVAratio) {
                Measurement_Phasename[0] = "AN";
                Measurement_Phasename[1] = "BN";
                Measurement_Phasename[2] = "CN";
                Measurement_Phasename[3] = "NG";
                Measurement_Phasename[4] = "G";
                InitailizeVAratio = false;
            }
        }
        else
        {
                m_PhaseDetails[5].PhaseName = "L1";
                m_PhaseDetails[6].PhaseName = "L2";
                m_PhaseDetails[7].PhaseName = "L3";
                m_PhaseDetails[8].PhaseName = "N";
                m_PhaseDetails[9].PhaseName = "G";
            if(InitailizeVAratio) {
                Measurement_Phasename[0] = "L1N";

                Measurement_Phasename[1] = "L2N";
                Measurement_Phasename[2] = "L3N";
                Measurement_Phasename[3] = "NG";
                Measurement_Phasename[4] = "G";
                InitailizeVAratio = false;
            }
        }

        //Set power type
        switch (m_PowerType) {

            // Each power type sets its display names, exclusion marks, label, and the number of
            // voltage and current phases shown, and publishes the type in Macros.power_type.
            case 0:// 1-ph with neutral
            {
                ohcoPtSinglePhase();
                m_PowerTypeStr = "1-ph with Neutral";
                No_ofVoltPhaseSelected  = 2;
                No_ofCurrPhaseSelected  = 3;
                Macros.power_type = m_PowerType;
            }
			break;
            case 1:// Wye
            {
                ohcoPtWye();
                m_PowerTypeStr = "3-ph Wye";
                No_ofVoltPhaseSelected  = 4;
                No_ofCurrPhaseSelected  = 5;
                Macros.power_type = m_PowerType;
            }
			break;
            case 2:// Delta
            {
                ohcoPtDelta();
                m_PowerTypeStr = "3-ph Delta";
                No_ofVoltPhaseSelected  = 3;
                No_ofCurrPhaseSelected  = 4;
                Macros.power_type = m_PowerType;
            }
			break;
            case 3:// Single Phase Split Phase
            {
                ohcoPtSplitSinglePhase();
                m_PowerTypeStr = "1-ph Split Phase";
                No_ofVoltPhaseSelected  = 3;
                No_ofCurrPhaseSelected  = 4;
                Macros.power_type = m_PowerType;
            }
            break;
            case 4:// 1-ph No Neutral
            {
                ohcoPtSinglePhaseIt();
                m_PowerTypeStr = "1-ph IT No Neutral";
                No_ofVoltPhaseSelected  = 1;
                No_ofCurrPhaseSelected  = 3;
                Macros.power_type = m_PowerType;
            }
            break;
            case 5:// Wye IT
            {
                ohcoPtWyeIt();
                m_PowerTypeStr = "3-ph IT";
                No_ofVoltPhaseSelected  = 3;
                No_ofCurrPhaseSelected  = 4;
                Macros.power_type = m_PowerType;
            }
            break;
            case 6:// High Leg Delta
            {
                ohcoPtHighLegDelta();
                m_PowerTypeStr = "3-ph High Leg";
                No_ofVoltPhaseSelected  = 3;
                No_ofCurrPhaseSelected  = 5;
                Macros.power_type = m_PowerType;
            }
            break;
            case 7:// Open Delta
            {
                ohcoPtOpenDelta();
                m_PowerTypeStr = "3-ph Open Leg";
                No_ofVoltPhaseSelected  = 3;
                No_ofCurrPhaseSelected  = 4;
                Macros.power_type = m_PowerType;
            }
            break;
            case 8:// Corner Grounded
            {
                ohcoPtCornerGrounded();
                m_PowerTypeStr = "Corner Grounded";
                No_ofVoltPhaseSelected = 4;
                No_ofCurrPhaseSelected = 5;
                Macros.power_type = m_PowerType;
            }
            break;
            case 9: {
                ohcoPtTwoElement();
                m_PowerTypeStr = "2 Element Delta";
                No_ofVoltPhaseSelected = 3;
                No_ofCurrPhaseSelected = 3;
                Macros.power_type = m_PowerType;
            }
            break;
            // This type's helper sets names only, so the exclusion of slot 4 is set here.
            case 10:// 2 1/2 Element Wye
            {
                ohcoPtTwoHalfElement();
                m_PhaseDetails[4].PHASE_SELECTION_STATUS = 2; //Vn not to be updated
                m_PowerTypeStr = "2 1/2 Element Wye";
                No_ofVoltPhaseSelected = 3;
                No_ofCurrPhaseSelected = 3;
                Macros.power_type = m_PowerType;
            }
            break;
            // An unknown power type leaves the names, exclusions, label and counts from the
            // previous settings, apart from the statuses cleared above.
            default:
                break;
        }
    }
    catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * 1-ph with neutral: names the AN and NG slots and excludes voltage slots 1, 2 and 4 and current
 * slots 6 and 7.
 */
private void ohcoPtSinglePhase()
{
    if(SplashScreenActivity.Phase_Selection == 0) {
        m_PhaseDetails[0].PhaseName = "AN";
        m_PhaseDetails[3].PhaseName = "NG";
        Measurement_Phasename[0] = "AN";
        Measurement_Phasename[3] = "NG";
    }
    else
    {
        m_PhaseDetails[0].PhaseName = "L1N";
        m_PhaseDetails[3].PhaseName = "NG";
        Measurement_Phasename[0] = "L1N";
        Measurement_Phasename[3] = "NG";
    }
    m_PhaseDetails[1].PHASE_SELECTION_STATUS = 2;  //Vb not to be updated
    m_PhaseDetails[2].PHASE_SELECTION_STATUS = 2;  //Vc not to be updated
    m_PhaseDetails[4].PHASE_SELECTION_STATUS = 2;  //Vn not to be updated
    m_PhaseDetails[6].PHASE_SELECTION_STATUS = 2;  //Ib not to be updated
    m_PhaseDetails[7].PHASE_SELECTION_STATUS = 2;  //Ic not to be updated
}

/**
 * Delta: names the three line-to-line slots and excludes slots 3, 4 and 8.
 */
private void ohcoPtDelta()
{
    if(SplashScreenActivity.Phase_Selection == 0) {
        m_PhaseDetails[0].PhaseName = "AB";
        m_PhaseDetails[1].PhaseName = "BC";
        m_PhaseDetails[2].PhaseName = "CA";
        Measurement_Phasename[0] = "AB";
        Measurement_Phasename[1] = "BC";
        Measurement_Phasename[2] = "CA";
    }
    else
    {
        m_PhaseDetails[0].PhaseName = "L1L2";
        m_PhaseDetails[1].PhaseName = "L2L3";
        m_PhaseDetails[2].PhaseName = "L3L1";
        Measurement_Phasename[0] = "L1L2";
        Measurement_Phasename[1] = "L2L3";
        Measurement_Phasename[2] = "L3L1";
    }
    m_PhaseDetails[3].PHASE_SELECTION_STATUS = 2;  //Vn not to be updated
    m_PhaseDetails[4].PHASE_SELECTION_STATUS = 2;  //Vg not to be updated
    m_PhaseDetails[8].PHASE_SELECTION_STATUS = 2;  //Gn not to be updated

}

/**
 * Wye: names three phase-to-neutral slots plus NG and excludes slot 4.
 */
private void ohcoPtWye()
{
    if(SplashScreenActivity.Phase_Selection == 0) {
        m_PhaseDetails[0].PhaseName = "AN";
        m_PhaseDetails[1].PhaseName = "BN";
        m_PhaseDetails[2].PhaseName = "CN";
        m_PhaseDetails[3].PhaseName = "NG";
        Measurement_Phasename[0] = "AN";
        Measurement_Phasename[1] = "BN";
        Measurement_Phasename[2] = "CN";
        Measurement_Phasename[3] = "NG";
    }
    else
    {
        m_PhaseDetails[0].PhaseName = "L1N";
        m_PhaseDetails[1].PhaseName = "L2N";
        m_PhaseDetails[2].PhaseName = "L3N";
        m_PhaseDetails[3].PhaseName = "NG";
        Measurement_Phasename[0] = "L1N";
        Measurement_Phasename[1] = "L2N";
        Measurement_Phasename[2] = "L3N";
        Measurement_Phasename[3] = "NG";
    }
    m_PhaseDetails[4].PHASE_SELECTION_STATUS = 2;  //G not to be updated
}

/**
 * Split phase: names AN, BN and NG and excludes slots 2, 4 and 7.
 */
private void ohcoPtSplitSinglePhase()
{
    if(SplashScreenActivity.Phase_Selection == 0) {
        m_PhaseDetails[0].PhaseName = "AN";
        m_PhaseDetails[1].PhaseName = "BN";
        m_PhaseDetails[3].PhaseName = "NG";
        Measurement_Phasename[0] = "AN";
        Measurement_Phasename[1] = "BN";
        Measurement_Phasename[3] = "NG";
    }
    else
    {
        m_PhaseDetails[0].PhaseName = "L1N";
        m_PhaseDetails[1].PhaseName = "L2N";
        m_PhaseDetails[3].PhaseName = "NG";
        Measurement_Phasename[0] = "L1N";
        Measurement_Phasename[1] = "L2N";
        Measurement_Phasename[3] = "NG";
    }
    m_PhaseDetails[2].PHASE_SELECTION_STATUS = 2;  //Vc not to be updated
    m_PhaseDetails[4].PHASE_SELECTION_STATUS = 2;  //Vn not to be updated
    m_PhaseDetails[7].PHASE_SELECTION_STATUS = 2;  //Ib not to be updated
}

/**
 * 1-ph IT: names one line-to-line slot and excludes slots 1 to 4, 7 and 8.
 */
private void ohcoPtSinglePhaseIt()
{
    if(SplashScreenActivity.Phase_Selection == 0) {
        m_PhaseDetails[0].PhaseName = "AB";
        Measurement_Phasename[0] = "AB";
    }
    else
    {
        m_PhaseDetails[0].PhaseName = "L1L2";
        Measurement_Phasename[0] = "L1L2";
    }
    m_PhaseDetails[1].PHASE_SELECTION_STATUS = 2;  //Vb not to be updated
    m_PhaseDetails[2].PHASE_SELECTION_STATUS = 2;  //Vc not to be updated
    m_PhaseDetails[3].PHASE_SELECTION_STATUS = 2;  //Vn not to be updated
    m_PhaseDetails[4].PHASE_SELECTION_STATUS = 2;  //Vg not to be updated
    m_PhaseDetails[7].PHASE_SELECTION_STATUS = 2;  //Ic not to be updated
    m_PhaseDetails[8].PHASE_SELECTION_STATUS = 2;  //Gn not to be updated
}

/**
 * 3-ph IT uses the same naming and exclusions as delta.
 */
private void ohcoPtWyeIt()
{
    if(SplashScreenActivity.Phase_Selection == 0) {
        m_PhaseDetails[0].PhaseName = "AB";
        m_PhaseDetails[1].PhaseName = "BC";
        m_PhaseDetails[2].PhaseName = "CA";
        Measurement_Phasename[0] = "AB";
        Measurement_Phasename[1] = "BC";
        Measurement_Phasename[2] = "CA";
    }
    else
    {
        m_PhaseDetails[0].PhaseName = "L1L2";
        m_PhaseDetails[1].PhaseName = "L2L3";
        m_PhaseDetails[2].PhaseName = "L3L1";
        Measurement_Phasename[0] = "L1L2";
        Measurement_Phasename[1] = "L2L3";
        Measurement_Phasename[2] = "L3L1";
    }
    m_PhaseDetails[3].PHASE_SELECTION_STATUS = 2;  //Vn not to be updated
    m_PhaseDetails[4].PHASE_SELECTION_STATUS = 2;  //Vg not to be updated
    m_PhaseDetails[8].PHASE_SELECTION_STATUS = 2;  //Gn not to be updated
}

/**
 * High leg uses the same naming and exclusions as delta.
 */
private void ohcoPtHighLegDelta()
{
    if(SplashScreenActivity.Phase_Selection == 0) {
        m_PhaseDetails[0].PhaseName = "AB";
        m_PhaseDetails[1].PhaseName = "BC";
        m_PhaseDetails[2].PhaseName = "CA";
        Measurement_Phasename[0] = "AB";
        Measurement_Phasename[1] = "BC";
        Measurement_Phasename[2] = "CA";
    }
    else
    {
        m_PhaseDetails[0].PhaseName = "L1L2";
        m_PhaseDetails[1].PhaseName = "L2L3";
        m_PhaseDetails[2].PhaseName = "L3L1";
        Measurement_Phasename[0] = "L1L2";
        Measurement_Phasename[1] = "L2L3";
        Measurement_Phasename[2] = "L3L1";
    }
    m_PhaseDetails[3].PHASE_SELECTION_STATUS = 2;  //Vn not to be updated
    m_PhaseDetails[4].PHASE_SELECTION_STATUS = 2;  //Vg not to be updated
    m_PhaseDetails[8].PHASE_SELECTION_STATUS = 2;  //Gn not to be updated
}

/**
 * Open leg uses the same naming and exclusions as delta.
 */
private void ohcoPtOpenDelta()
{
    if(SplashScreenActivity.Phase_Selection == 0) {
        m_PhaseDetails[0].PhaseName = "AB";
        m_PhaseDetails[1].PhaseName = "BC";
        m_PhaseDetails[2].PhaseName = "CA";
        Measurement_Phasename[0] = "AB";
        Measurement_Phasename[1] = "BC";
        Measurement_Phasename[2] = "CA";

    }
    else
    {
        m_PhaseDetails[0].PhaseName = "L1L2";
        m_PhaseDetails[1].PhaseName = "L2L3";
        m_PhaseDetails[2].PhaseName = "L3L1";
        Measurement_Phasename[0] = "L1L2";
        Measurement_Phasename[1] = "L2L3";
        Measurement_Phasename[2] = "L3L1";
    }
    m_PhaseDetails[3].PHASE_SELECTION_STATUS = 2;  //Vn not to be updated
    m_PhaseDetails[4].PHASE_SELECTION_STATUS = 2;  //Vg not to be updated
    m_PhaseDetails[8].PHASE_SELECTION_STATUS = 2;  //Gn not to be updated
}

/**
 * Corner grounded uses fixed L-style names whatever Phase_Selection is, marks all ten slots as
 * excluded, and leaves Measurement_Phasename as it was.
 */
private void ohcoPtCornerGrounded()
{
    m_PhaseDetails[0].PhaseName = "L1L2";
    m_PhaseDetails[1].PhaseName = "L2L3";
    m_PhaseDetails[2].PhaseName = "L3L1";
    m_PhaseDetails[3].PhaseName = "N";
    m_PhaseDetails[4].PhaseName = "G";
    m_PhaseDetails[0].PHASE_SELECTION_STATUS = 2;
    m_PhaseDetails[1].PHASE_SELECTION_STATUS = 2;
    m_PhaseDetails[2].PHASE_SELECTION_STATUS = 2;
    m_PhaseDetails[3].PHASE_SELECTION_STATUS = 2;
    m_PhaseDetails[4].PHASE_SELECTION_STATUS = 2;
    m_PhaseDetails[5].PHASE_SELECTION_STATUS = 2;
    m_PhaseDetails[6].PHASE_SELECTION_STATUS = 2;
    m_PhaseDetails[7].PHASE_SELECTION_STATUS = 2;
    m_PhaseDetails[8].PHASE_SELECTION_STATUS = 2;
    m_PhaseDetails[9].PHASE_SELECTION_STATUS = 2;
}
/**
 * Two-element delta uses the same naming and exclusions as delta.
 */
private void ohcoPtTwoElement()
{
    if(SplashScreenActivity.Phase_Selection == 0) {
        m_PhaseDetails[0].PhaseName = "AB";
        m_PhaseDetails[1].PhaseName = "BC";
        m_PhaseDetails[2].PhaseName = "CA";
        Measurement_Phasename[0] = "AB";
        Measurement_Phasename[1] = "BC";
        Measurement_Phasename[2] = "CA";
    }
    else
    {
        m_PhaseDetails[0].PhaseName = "L1L2";
        m_PhaseDetails[1].PhaseName = "L2L3";
        m_PhaseDetails[2].PhaseName = "L3L1";
        Measurement_Phasename[0] = "L1L2";
        Measurement_Phasename[1] = "L2L3";
        Measurement_Phasename[2] = "L3L1";
    }
    m_PhaseDetails[3].PHASE_SELECTION_STATUS = 2;  //Vn not to be updated
    m_PhaseDetails[4].PHASE_SELECTION_STATUS = 2;  //Vg not to be updated
    m_PhaseDetails[8].PHASE_SELECTION_STATUS = 2;  //Gn not to be updated
}

/**
 * Names phase-to-neutral slots like wye. The caller marks slot 4 afterwards.
 */
private void ohcoPtTwoHalfElement() {
    if(SplashScreenActivity.Phase_Selection == 0) {
        m_PhaseDetails[0].PhaseName = "AN";
        m_PhaseDetails[1].PhaseName = "BN";
        m_PhaseDetails[2].PhaseName = "CN";
        m_PhaseDetails[3].PhaseName = "NG";
        Measurement_Phasename[0] = "AN";
        Measurement_Phasename[1] = "BN";
        Measurement_Phasename[2] = "CN";
        Measurement_Phasename[3] = "NG";
    }
    else
    {
        m_PhaseDetails[0].PhaseName = "L1N";
        m_PhaseDetails[1].PhaseName = "L2N";
        m_PhaseDetails[2].PhaseName = "L3N";
        m_PhaseDetails[3].PhaseName = "NG";
        Measurement_Phasename[0] = "L1N";
        Measurement_Phasename[1] = "L2N";
        Measurement_Phasename[2] = "L3N";
        Measurement_Phasename[3] = "NG";
    }

}

public boolean m_bDeviceLockByMe  = false;
/**
 * Read by OnMsgMtypeLock to tell a lock request from an unlock, and to decide whether a reply
 * counts as the answer to it.
 */
public static boolean  m_bRequestToLockDevice = false;
public static boolean  m_bLockMsgResponseRcvd	= false;
public static  boolean    m_bDeviceLockedDone    = false;
public static boolean  m_bDeviceInUse         = false;
public static boolean   m_bDeviceLockStat      = false;
public static  boolean  m_bDeviceLocked        = false ;
/**
 * Device-name text from the latest error table.
 */
public static String  errorDeviceName = "";

/**
 * Idle and operate flags are updated in pairs by the mode handlers. Operate starts as true.
 */
public static boolean     m_bDeviceIdle        = false;
public static boolean     m_bDeviceOperate     = true;

/**
 * Name from the latest file-name table.
 */
public static String m_SD_Strname  = "";


/**
 * Updates the shared lock flags from a lock reply's status word. m_bDeviceLockedDone is raised for
 * every reply.
 */
void OnMsgMtypeLock(int m_Status)
{

    // While a lock request awaits its answer, any status other than 2 counts as the answer. Status
    // 2 is recorded in the switch below.
    if(m_bRequestToLockDevice && !m_bLockMsgResponseRcvd)
    {
        if(m_Status != 2)
        {
            m_bLockMsgResponseRcvd = true;
        }
    }
    m_bDeviceLockedDone = true;
    // Status 0 locks when a lock was requested and unlocks otherwise. Status -1 leaves the device
    // unlocked on a request, status 2 reports it in use elsewhere, and other statuses change
    // nothing further.
    switch(m_Status)
    {

        case 0:// Lock
        {
            if(m_bRequestToLockDevice)
            {
                m_bDeviceLocked = true;
                m_bDeviceLockStat = true;
                Log.i("device lock status status is", "Device is Locked-----------");
            }
            else                    //Unlock
            {
                m_bDeviceLocked = false;
                Log.i("device lock status status is", "Device is UnLocked-----------");
            }
        }
        break;

        case -1:
        {
            if(m_bRequestToLockDevice) {
                m_bDeviceLocked = false;
            }
        }
        break;

        case 2:
        {
            if(m_bRequestToLockDevice) {
                m_bDeviceLocked = false;
                m_bDeviceInUse = true;
                m_bLockMsgResponseRcvd = true;
                Log.i("device lock status status is", "Device is used by other device-----------");
            }
        }
        break;

        default :
            break;
    }
}

/**
 * Status 0 enters idle and leaves operate. Statuses -16, -5 and -1 clear idle only, and any other
 * status changes nothing.
 */
private void OnMsgMTypIdleMode()
{
    switch(m_Status)
    {
        case -16:
        {
            m_bDeviceIdle = false;
        }
        break;

        case -5:
        {
            m_bDeviceIdle = false;
        }
        break;

        case -1:
        {
            m_bDeviceIdle = false;
        }
        break;

        case 0:
        {
            m_bDeviceIdle = true;
            m_bDeviceOperate = false;
        }
        break;

        default:
            break;
    }
}
/**
 * Status 0 enters operate and leaves idle. Statuses -15, -5 and -1 clear operate only, and any
 * other status changes nothing.
 */
private void OnMsgMTypOperateMode() {

    switch (m_Status) {
        case -15:
        {
            m_bDeviceOperate = false;
        }
        break;

        case -5:
        {
            m_bDeviceOperate = false;
        }
        break;

        case -1:
        {
            m_bDeviceOperate = false;
        }
        break;

        case 0:
        {
            m_bDeviceOperate = true;
            m_bDeviceIdle    = false;
        }
        break;

        default:
            break;
    }
}
}
