/*
 * Shows and edits the IPv4 address, netmask and gateway of a connected remote device, in automatic
 * or manual mode. When a device is connected, IpaddressInitAsynctask reads the configuration into
 * manualValue and, if the device reports AutoIp, into autoValue as well. ipAddressSetting then
 * copies the selected set into the twelve octet fields. Text watchers keep currValue in step with
 * the fields and move focus along the field chain. OK runs IpaddressAsynctask, which asks
 * comparePrev whether to write, packs the octets into three longs, locks the device, sends the
 * configuration and unlocks it. The chkFlag on the shared IpAddress bean is set while a read runs
 * and blocks OK, Cancel and closeActivity until it clears.
 */
package com.syrirel.setupActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.syrirel.beans.setup.IpAddress;
import com.syrirel.bluetooth.CHaraldDoc;
import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.view_logic.BatteryLow;
import com.syrirel.view_logic.LockCommand;
import com.syrirel.view_logic.PopupMsgs;

import java.util.Arrays;

public class IpAddressActivity extends Activity implements FPVConstants {
    /** The tasks started last, cancelled when this screen is destroyed. */
    private IpaddressAsynctask ipTask;
    private IpaddressInitAsynctask ipInitTask;

    /**
     * The twelve octet fields: Ip1..Ip4 hold the address, sub1..sub4 the netmask and gate1..gate4
     * the gateway. Every 12-entry array below uses the same order, so indexes 0–3, 4–7 and 8–11
     * map to these three groups.
     */
    private EditText Ip1, Ip2, Ip3, Ip4, sub1, sub2, sub3, sub4, gate1, gate2, gate3, gate4;
    RadioButton autoRadioButton, manualRadioButton;
    private ProgressDialog ipProgressDialog;
    /**
     * Shared bean through which the tasks and listeners coordinate. It holds the link returned by
     * getBt, the parser from getOhcop, the outgoing network address and the flags chkFlag,
     * autoIpCheck, dhcpFlag, notResponding and lockFlagChk.
     */
    private IpAddress ipAddress = null;
    /**
     * Passed as an argument to every sendIPV4NetConfig call; it is assigned in onCreate.
     */
    private IpAddressActivity testobj;
    /**
     * Set to this in the constructor so the inner tasks can build dialogs and popups from it.
     */
    private Context ipAddressContext = null;

    public CHaraldDoc j_pDoc = null;

    public EditText spinnerEditText;
    /**
     * currValue mirrors the fields and is what OK sends. prevValue is the snapshot
     * ipAddressSetting takes so edits can be detected. autoValue and manualValue hold the two
     * octet sets read from the device.
     */
    private String[] currValue = null;
    private String[] prevValue = null;
    private String[] autoValue = null;
    private String[] manualValue = null;
    private String TAG = "IpAddressActivity";
    /**
     * Set by IpaddressAsynctask when the lock command reports the recorder busy (result 2);
     * onPostExecute then asks whether to force the lock.
     */
    private boolean deviceLock = false;

    /**
     * Allocates the four arrays before onCreate runs; onCreate then fills them with empty strings.
     */
    public IpAddressActivity() {
        ipAddress = new IpAddress();
        ipAddressContext = this;
        j_pDoc = new CHaraldDoc();
        currValue = new String[12];
        prevValue = new String[12];
        autoValue = new String[12];
        manualValue = new String[12];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip_address);
        testobj = new IpAddressActivity();
        Log.i(TAG + ".onCreate", "oIp_Address onCreate Called");
        ipProgressDialog = new ProgressDialog(this);
        final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<CharSequence> spinner_adapter = new ArrayAdapter<CharSequence>(this, R.layout.custom_spinner);
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerEditText = (EditText) findViewById(R.id.spinner_edit);
        spinnerEditText.setEnabled(false);

        // Restores the spinner text only while a device is connected; the spinner and its text box
        // stay disabled either way.
        if (Macros.deviceconnected)
            spinnerEditText.setText(Macros.Spinnerestore);
        else
            spinnerEditText.setText("");

        spinnerEditText.setEnabled(false);
        spinnerEditText.setInputType(InputType.TYPE_NULL);
        spinner.setEnabled(false);

        // Keeps the screen on while this activity is in front.
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        autoRadioButton = (RadioButton) findViewById(R.id.auto_radio_button);
        manualRadioButton = (RadioButton) findViewById(R.id.manual_radio_button);
        // All twelve fields start disabled; ipAddressSetting or the manual radio button enables
        // them once values are known.
        Ip1 = (EditText) findViewById(R.id.ip_edit1);
        Ip1.setEnabled(false);
        Ip2 = (EditText) findViewById(R.id.ip_edit2);
        Ip2.setEnabled(false);
        Ip3 = (EditText) findViewById(R.id.ip_edit3);
        Ip3.setEnabled(false);
        Ip4 = (EditText) findViewById(R.id.ip_edit4);
        Ip4.setEnabled(false);
        sub1 = (EditText) findViewById(R.id.subnet1);
        sub1.setEnabled(false);
        sub2 = (EditText) findViewById(R.id.subnet2);
        sub2.setEnabled(false);
        sub3 = (EditText) findViewById(R.id.subnet3);
        sub3.setEnabled(false);
        sub4 = (EditText) findViewById(R.id.subnet4);
        sub4.setEnabled(false);
        gate1 = (EditText) findViewById(R.id.gate1);
        gate1.setEnabled(false);
        gate2 = (EditText) findViewById(R.id.gate2);
        gate2.setEnabled(false);
        gate3 = (EditText) findViewById(R.id.gate3);
        gate3.setEnabled(false);
        gate4 = (EditText) findViewById(R.id.gate4);
        gate4.setEnabled(false);

        // Every slot starts as an empty string rather than null, so comparePrev and the OK task
        // can call equals on any entry.
        Arrays.fill(prevValue, 0, 12, "");
        Arrays.fill(currValue, 0, 12, "");
        Arrays.fill(autoValue, 0, 12, "");
        Arrays.fill(manualValue, 0, 12, "");

        // With a device connected, the real values are fetched in the background; doInBackground
        // ignores the integer arguments.
        if (Macros.deviceconnected) {
            IpaddressInitAsynctask ipsetting_task = new IpaddressInitAsynctask();
            ipsetting_task.execute(1, 2, 3, 4);
        } else {
            // Without a device, the screen shows auto mode with every octet zero. Each " 0" is two
            // characters long, so checkLimit's length test never fires on them.
            autoRadioButton.setChecked(true);
            Ip1.setText(" 0");
            Ip2.setText(" 0");
            Ip3.setText(" 0");
            Ip4.setText(" 0");
            sub1.setText(" 0");
            sub2.setText(" 0");
            sub3.setText(" 0");
            sub4.setText(" 0");
            gate1.setText(" 0");
            gate2.setText(" 0");
            gate3.setText(" 0");
            gate4.setText(" 0");
            Ip1.setTextColor(Color.BLACK);
            Ip2.setTextColor(Color.BLACK);
            Ip3.setTextColor(Color.BLACK);
            Ip4.setTextColor(Color.BLACK);
            sub1.setTextColor(Color.BLACK);
            sub2.setTextColor(Color.BLACK);
            sub3.setTextColor(Color.BLACK);
            sub4.setTextColor(Color.BLACK);
            gate1.setTextColor(Color.BLACK);
            gate2.setTextColor(Color.BLACK);
            gate3.setTextColor(Color.BLACK);
            gate4.setTextColor(Color.BLACK);
        }

        final Button CancelButton = (Button) findViewById(R.id.Cancel_btn);
        CancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel does nothing while chkFlag is set, that is, while the initial read is in
                // progress.
                if (!ipAddress.isChkFlag()) {
                    Log.i(TAG + ".onCreate", "Ip_address Cancel btn called");
                    finish();
                }
            }
        });

        final Button Okbutton = (Button) findViewById(R.id.Ok_btn);
        Okbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Same gate as Cancel. When connected, OK starts the save task with lock "1" and
                // force "0", so a recorder held by another user is reported rather than taken
                // over.
                if (!ipAddress.isChkFlag()) {
                    if (Macros.deviceconnected) {
                        Log.i(TAG + ".onCreate", "Ip_address Ok btn called");
                        String[] lock = {"1", "0"};
                        IpaddressAsynctask ipaddress_task = new IpaddressAsynctask();
                        ipaddress_task.execute(lock);
                    } else {
                        // Without a device, OK only informs the user, then closes the screen when
                        // the dialog's button is pressed.
                        alertbox.setIcon(R.drawable.harald);
                        alertbox.setTitle("PowerView");
                        alertbox.setMessage(getString(R.string.Remote_device_not_connected));
                        alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                spinnerEditText.setText("");
                                finish();
                            }
                        });

                        AlertDialog alertDialog = alertbox.create();
                        alertDialog.show();
                        alertDialog.getWindow().setLayout(500, 300);
                    }
                }
            }

        });

        autoRadioButton.setOnClickListener(radioListener);
        manualRadioButton.setOnClickListener(radioListener);

        // Each watcher stores its field's text in the matching currValue slot and, through
        // checkLimit, moves focus to the next field once three valid digits are typed; gate4 wraps
        // back to Ip1. Watchers also fire on programmatic setText, so ipAddressSetting and the
        // radio listener write currValue through them too.
        Ip1.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                currValue[0] = checkLimit(Ip1, Ip2);
            }
        });
        Ip2.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                currValue[1] = checkLimit(Ip2, Ip3);
            }
        });
        Ip3.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                currValue[2] = checkLimit(Ip3, Ip4);
            }
        });
        Ip4.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                currValue[3] = checkLimit(Ip4, sub1);
            }
        });
        sub1.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                currValue[4] = checkLimit(sub1, sub2);
            }
        });
        sub2.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                currValue[5] = checkLimit(sub2, sub3);
            }
        });
        sub3.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                currValue[6] = checkLimit(sub3, sub4);
            }
        });
        sub4.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                currValue[7] = checkLimit(sub4, gate1);
            }
        });
        gate1.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                currValue[8] = checkLimit(gate1, gate2);
            }
        });
        gate2.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                currValue[9] = checkLimit(gate2, gate3);
            }
        });
        gate3.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                currValue[10] = checkLimit(gate3, gate4);
            }
        });
        gate4.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                currValue[11] = checkLimit(gate4, Ip1);
            }
        });

    }

    /**
     * Returns the field's raw text whatever it holds. Only text longer than two characters is
     * parsed: a value from 0 to 255 moves focus to next_Edit, and any other value opens a dialog.
     * For example "192" moves focus, "256" shows "256 is not a valid entry…", and "12" does
     * nothing yet. Parse failures, such as text with spaces or letters, are caught silently and
     * the raw text is still returned.
     */
    private String checkLimit(final EditText cur_Edit, EditText next_Edit) {
        String str = null;

        try {
            Log.i(TAG + ".checkLimit", "check_Limit called");
            final AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            Editable s = cur_Edit.getText();
            str = s.toString();
            if (s.toString().length() > 2) {
                int enteredValue = Integer.parseInt(s.toString());

                if ((enteredValue <= 255) && (enteredValue >= 0)) {
                    next_Edit.requestFocus();
                } else {

                    String enteredText = Integer.toString(enteredValue);
                    enteredText += " ";
                    enteredText += getString(R.string.is_not_a_valid_entry_Please_specify_a_value_between_0_and_255_for_this_field_);
                    alertbox.setTitle("PowerView");
                    alertbox.setIcon(R.drawable.harald);
                    alertbox.setMessage(enteredText);
                    alertbox.setNeutralButton(getString(R.string.OK), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            // Selecting the first three characters, which exist because the text
                            // was longer than two, lets the next keystroke replace the rejected
                            // value.
                            cur_Edit.setSelection(0, 3);
                        }
                    });

                    AlertDialog alertDialog = alertbox.create();
                    alertDialog.show();
                    alertDialog.getWindow().setLayout(500, 300);
                }
            }
        } catch (Exception localException) {
        }
        Log.i(TAG + ".checkLimit", "check_Limit completed");
        return str;
    }

    /**
     * Runs on the UI thread from IpaddressInitAsynctask.onPostExecute after a successful read. It
     * looks up the twelve fields again. Auto mode shows autoValue greyed and disabled; manual mode
     * shows manualValue editable. It then resets currValue and prevValue to manualValue.
     */
    private void ipAddressSetting() {
        Log.v(TAG + ".ipAddressSetting", "Initial IP Address settings called");
        Ip1 = (EditText) findViewById(R.id.ip_edit1);
        Ip2 = (EditText) findViewById(R.id.ip_edit2);
        Ip3 = (EditText) findViewById(R.id.ip_edit3);
        Ip4 = (EditText) findViewById(R.id.ip_edit4);
        sub1 = (EditText) findViewById(R.id.subnet1);
        sub2 = (EditText) findViewById(R.id.subnet2);
        sub3 = (EditText) findViewById(R.id.subnet3);
        sub4 = (EditText) findViewById(R.id.subnet4);
        gate1 = (EditText) findViewById(R.id.gate1);
        gate2 = (EditText) findViewById(R.id.gate2);
        gate3 = (EditText) findViewById(R.id.gate3);
        gate4 = (EditText) findViewById(R.id.gate4);
        if (ipAddress.isAutoIpCheck()) {
            autoRadioButton.setChecked(true);
            Ip1.setEnabled(false);
            Ip2.setEnabled(false);
            Ip3.setEnabled(false);
            Ip4.setEnabled(false);
            sub1.setEnabled(false);
            sub2.setEnabled(false);
            sub3.setEnabled(false);
            sub4.setEnabled(false);
            gate1.setEnabled(false);
            gate2.setEnabled(false);
            gate3.setEnabled(false);
            gate4.setEnabled(false);
            Ip1.setTextColor(Color.GRAY);
            Ip2.setTextColor(Color.GRAY);
            Ip3.setTextColor(Color.GRAY);
            Ip4.setTextColor(Color.GRAY);
            sub1.setTextColor(Color.GRAY);
            sub2.setTextColor(Color.GRAY);
            sub3.setTextColor(Color.GRAY);
            sub4.setTextColor(Color.GRAY);
            gate1.setTextColor(Color.GRAY);
            gate2.setTextColor(Color.GRAY);
            gate3.setTextColor(Color.GRAY);
            gate4.setTextColor(Color.GRAY);

            Ip1.setText(autoValue[0]);
            Ip2.setText(autoValue[1]);
            Ip3.setText(autoValue[2]);
            Ip4.setText(autoValue[3]);
            sub1.setText(autoValue[4]);
            sub2.setText(autoValue[5]);
            sub3.setText(autoValue[6]);
            sub4.setText(autoValue[7]);
            gate1.setText(autoValue[8]);
            gate2.setText(autoValue[9]);
            gate3.setText(autoValue[10]);
            gate4.setText(autoValue[11]);
        } else {
            manualRadioButton.setChecked(true);
            Ip1.setEnabled(true);
            Ip2.setEnabled(true);
            Ip3.setEnabled(true);
            Ip4.setEnabled(true);
            sub1.setEnabled(true);
            sub2.setEnabled(true);
            sub3.setEnabled(true);
            sub4.setEnabled(true);
            gate1.setEnabled(true);
            gate2.setEnabled(true);
            gate3.setEnabled(true);
            gate4.setEnabled(true);
            Ip1.setTextColor(Color.BLACK);
            Ip2.setTextColor(Color.BLACK);
            Ip3.setTextColor(Color.BLACK);
            Ip4.setTextColor(Color.BLACK);
            sub1.setTextColor(Color.BLACK);
            sub2.setTextColor(Color.BLACK);
            sub3.setTextColor(Color.BLACK);
            sub4.setTextColor(Color.BLACK);
            gate1.setTextColor(Color.BLACK);
            gate2.setTextColor(Color.BLACK);
            gate3.setTextColor(Color.BLACK);
            gate4.setTextColor(Color.BLACK);

            Ip1.setText(manualValue[0]);
            Ip2.setText(manualValue[1]);
            Ip3.setText(manualValue[2]);
            Ip4.setText(manualValue[3]);
            sub1.setText(manualValue[4]);
            sub2.setText(manualValue[5]);
            sub3.setText(manualValue[6]);
            sub4.setText(manualValue[7]);
            gate1.setText(manualValue[8]);
            gate2.setText(manualValue[9]);
            gate3.setText(manualValue[10]);
            gate4.setText(manualValue[11]);
        }
        // These lines must follow the setText calls. Those calls fire the watchers, which write
        // the displayed text (possibly autoValue) into currValue, and these lines overwrite it
        // with manualValue. With currValue equal to prevValue, an untouched form counts as
        // unmodified in comparePrev.
        prevValue[0] = currValue[0] = manualValue[0];
        prevValue[1] = currValue[1] = manualValue[1];
        prevValue[2] = currValue[2] = manualValue[2];
        prevValue[3] = currValue[3] = manualValue[3];
        prevValue[4] = currValue[4] = manualValue[4];
        prevValue[5] = currValue[5] = manualValue[5];
        prevValue[6] = currValue[6] = manualValue[6];
        prevValue[7] = currValue[7] = manualValue[7];
        prevValue[8] = currValue[8] = manualValue[8];
        prevValue[9] = currValue[9] = manualValue[9];
        prevValue[10] = currValue[10] = manualValue[10];
        prevValue[11] = currValue[11] = manualValue[11];
        Log.i(TAG + ".ipAddressSetting", "Initial IP Address settings completed");
    }

    /**
     * Copies one group of four parsed octets into autoValue: i=0 takes IP_Address, 4 takes
     * IP_Netmask, 8 takes IP_Gateway, and any other i changes nothing. It reads whatever the
     * parser last parsed, so it must follow parseData on an auto-mode reply.
     */
    private void setAutoValue(int i) {
        if (i == 0) {
            autoValue[i] = String.valueOf(ipAddress.getOhcop().IP_Address.nAddr1);
            autoValue[i + 1] = String.valueOf(ipAddress.getOhcop().IP_Address.nAddr2);
            autoValue[i + 2] = String.valueOf(ipAddress.getOhcop().IP_Address.nAddr3);
            autoValue[i + 3] = String.valueOf(ipAddress.getOhcop().IP_Address.nAddr4);
        }
        if (i == 4) {
            autoValue[i] = String.valueOf(ipAddress.getOhcop().IP_Netmask.nAddr1);
            autoValue[i + 1] = String.valueOf(ipAddress.getOhcop().IP_Netmask.nAddr2);
            autoValue[i + 2] = String.valueOf(ipAddress.getOhcop().IP_Netmask.nAddr3);
            autoValue[i + 3] = String.valueOf(ipAddress.getOhcop().IP_Netmask.nAddr4);
        }
        if (i == 8) {
            autoValue[i] = String.valueOf(ipAddress.getOhcop().IP_Gateway.nAddr1);
            autoValue[i + 1] = String.valueOf(ipAddress.getOhcop().IP_Gateway.nAddr2);
            autoValue[i + 2] = String.valueOf(ipAddress.getOhcop().IP_Gateway.nAddr3);
            autoValue[i + 3] = String.valueOf(ipAddress.getOhcop().IP_Gateway.nAddr4);
        }
    }

    /**
     * Same mapping as setAutoValue, but into manualValue; the init task calls it for i = 0, 4 and
     * 8 after its first read.
     */
    private void setManualValue(int i) {
        if (i == 0) {
            manualValue[i] = String.valueOf(ipAddress.getOhcop().IP_Address.nAddr1);
            manualValue[i + 1] = String.valueOf(ipAddress.getOhcop().IP_Address.nAddr2);
            manualValue[i + 2] = String.valueOf(ipAddress.getOhcop().IP_Address.nAddr3);
            manualValue[i + 3] = String.valueOf(ipAddress.getOhcop().IP_Address.nAddr4);
        }
        if (i == 4) {
            manualValue[i] = String.valueOf(ipAddress.getOhcop().IP_Netmask.nAddr1);
            manualValue[i + 1] = String.valueOf(ipAddress.getOhcop().IP_Netmask.nAddr2);
            manualValue[i + 2] = String.valueOf(ipAddress.getOhcop().IP_Netmask.nAddr3);
            manualValue[i + 3] = String.valueOf(ipAddress.getOhcop().IP_Netmask.nAddr4);
        }
        if (i == 8) {
            manualValue[i] = String.valueOf(ipAddress.getOhcop().IP_Gateway.nAddr1);
            manualValue[i + 1] = String.valueOf(ipAddress.getOhcop().IP_Gateway.nAddr2);
            manualValue[i + 2] = String.valueOf(ipAddress.getOhcop().IP_Gateway.nAddr3);
            manualValue[i + 3] = String.valueOf(ipAddress.getOhcop().IP_Gateway.nAddr4);
        }
    }

    /**
     * Decides whether OK should write, from the device's reported mode (OhcoParser.AutoIp) and the
     * mode now selected. Device auto with auto selected returns false, so nothing is sent. Device
     * manual with auto selected points currValue at manualValue and returns true. Device auto with
     * manual selected returns true, sending the typed values. Both manual returns true only if
     * some slot differs from prevValue.
     */
    private boolean comparePrev() {
        boolean result = true;
        boolean modified = false;
        int index;

        Log.i(TAG + ".comparePrev", "Cheking for update");

        if (OhcoParser.AutoIp && ipAddress.isAutoIpCheck()) {
            result = false;
        } else if (!OhcoParser.AutoIp && ipAddress.isAutoIpCheck()) {
            // This assignment shares the array: from now on currValue and manualValue are the same
            // object, so later watcher writes change manualValue as well.
            currValue = manualValue;
        } else if (!OhcoParser.AutoIp || ipAddress.isAutoIpCheck()) {
            // Only both-manual reaches this loop, because the earlier branches take every case
            // with auto selected. Example: prevValue holds 192,168,1,10,… and slot 3 of currValue
            // holds 20, so modified becomes true at index 3. Slots before the first difference are
            // set to manualValue, which ipAddressSetting made equal to prevValue.
            for (index = 0; index < 12; index++) {
                if (!prevValue[index].equals(currValue[index])) {
                    modified = true;
                    break;
                } else {
                    currValue[index] = manualValue[index];
                }
            }
            return modified;
        }
        return result;
    }

    /**
     * Reads the network configuration from the device off the UI thread and fills manualValue
     * and/or autoValue. Its onPostExecute shows them through ipAddressSetting, or, after a failed
     * read, only clears the busy flags.
     */
    class IpaddressInitAsynctask extends AsyncTask<Integer, String, Long> {

        protected Long doInBackground(Integer... args) {
            byte[] pResponse_ip;

            // chkFlag blocks OK, Cancel and closeActivity until a valid reply is parsed or
            // onPostExecute clears it after a failure.
            ipAddress.setChkFlag(true);
            // Only the auto radio button sets dhcpFlag. Without it, this branch is the full read:
            // one request in the current mode, then a second in auto mode if the device reports
            // AutoIp.
            if (!ipAddress.isDhcpFlag()) {
                pResponse_ip = ipAddress.getBt().sendIPV4NetConfig(MainActivity.odin[MainActivity.device_scan], null, testobj, ipAddress.isAutoIpCheck());
                short len = ipAddress.getBt().receivedLength();
                // A valid reply is exactly 32 bytes. Any other length marks the device not
                // responding and publishes "0", which onProgressUpdate turns into the
                // not-responding popup.
                if (len != 32) {
                    ipAddress.setNotResponding(true);
                    ipAddress.setIpHold(0);
                    ipAddress.setIpProg(Integer.toString(ipAddress.getIpHold()));
                    publishProgress(ipAddress.getIpProg());
                } else {
                    ipAddress.getOhcop().parseData(pResponse_ip, len);
                    ipAddress.setChkFlag(false);
                    // The first reply fills manualValue for all three groups, whichever mode it
                    // was requested in.
                    setManualValue(0);
                    setManualValue(4);
                    setManualValue(8);
                    // If OhcoParser.AutoIp is set after the parse, the auto-mode values are
                    // requested separately, so both sets are on hand when the radio buttons
                    // switch.
                    if (OhcoParser.AutoIp) {
                        ipAddress.setAutoIpCheck(true);
                        pResponse_ip = ipAddress.getBt().sendIPV4NetConfig(MainActivity.odin[MainActivity.device_scan], null, testobj, ipAddress.isAutoIpCheck());
                        len = ipAddress.getBt().receivedLength();
                        if (len != 32) {
                            ipAddress.setNotResponding(true);
                            ipAddress.setIpHold(0);
                            ipAddress.setIpProg(Integer.toString(ipAddress.getIpHold()));
                            publishProgress(ipAddress.getIpProg());
                        } else {
                            ipAddress.setChkFlag(false);
                            ipAddress.getOhcop().parseData(pResponse_ip, len);
                            setAutoValue(0);
                            setAutoValue(4);
                            setAutoValue(8);
                        }
                    } else {
                        // Device in manual mode: auto stays unselected and autoValue keeps its
                        // previous contents.
                        ipAddress.setAutoIpCheck(false);
                    }
                }
            } else {
                // Auto button path. The flag is consumed here, auto mode is forced on both the
                // bean and the parser flag, and only the auto set is read; manualValue is left as
                // it was.
                ipAddress.setDhcpFlag(false);
                ipAddress.setAutoIpCheck(true);
                OhcoParser.AutoIp = true;
                pResponse_ip = ipAddress.getBt().sendIPV4NetConfig(MainActivity.odin[MainActivity.device_scan], null, testobj, ipAddress.isAutoIpCheck());
                short len = ipAddress.getBt().receivedLength();
                if (len != 32) {
                    ipAddress.setNotResponding(true);
                    ipAddress.setIpHold(0);
                    ipAddress.setIpProg(Integer.toString(ipAddress.getIpHold()));
                    publishProgress(ipAddress.getIpProg());
                } else {
                    ipAddress.getOhcop().parseData(pResponse_ip, len);
                    ipAddress.setChkFlag(false);
                    setAutoValue(0);
                    setAutoValue(4);
                    setAutoValue(8);
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread. "0" is the only code this task publishes, and it shows the
         * not-responding popup.
         */
        protected void onProgressUpdate(String... cont) {
            int cent = Integer.valueOf(cont[0]).intValue();
            switch (cent) {
                case 0:
                    PopupMsgs.remote_device_not_responding(ipAddressContext);
                    break;
                default:
                    break;
            }
        }

        /**
         * After a failure, the flags are cleared and the fields keep what they showed; after
         * success, ipAddressSetting redraws them.
         */
        protected void onPostExecute(Long result) {
            if (ipAddress.isNotResponding()) {
                ipAddress.setNotResponding(false);
                ipAddress.setChkFlag(false);
            } else {
                ipAddressSetting();
            }
        }

        protected void onPreExecute() {
            ipInitTask = this;
        }
    }

    /**
     * Saves the form when OK is pressed. args[0] is the lock value and args[1] the force flag,
     * both decimal strings. It shows a non-cancelable wait dialog and writes while holding a
     * device lock. When it ends, it closes the screen, reports no response, or asks whether to
     * disconnect the other user holding the lock.
     */
    class IpaddressAsynctask extends AsyncTask<String, String, Long> {

        protected Long doInBackground(String... args) {
            Log.i(TAG + ".IpaddressAsynctask", "Ip_address Ok btn called");
            // comparePrev runs here on the worker thread and may reassign currValue; when it
            // returns false, nothing is sent to the device.
            boolean value = comparePrev();
            if (value) {
                // An empty field is sent as 255, so a blank gateway group becomes 255.255.255.255.
                for (int i = 0; i < 12; i++) {
                    if (currValue[i].equals("")) {
                        currValue[i] = "255";
                    }
                }
                Log.i(TAG + ".IpaddressAsynctask", "Saving modified data");
                // Each value packs its four octets, most significant first.
                short octet1 = Short.parseShort(currValue[0]);
                short octet2 = Short.parseShort(currValue[1]);
                short octet3 = Short.parseShort(currValue[2]);
                short octet4 = Short.parseShort(currValue[3]);
                long ip_address = (((long) octet1 & 0xFF) << 24) | (((long) octet2 & 0xFF) << 16) | (((long) octet3 & 0xFF) << 8) | (octet4 & 0xFF);
                ipAddress.getNetworkAddress().setIpAddress(ip_address);
                // The packed values are also copied into CHaraldDoc's static Test_* fields,
                // alongside the bean's network address.
                CHaraldDoc.Test_IpAddress = ipAddress.getNetworkAddress().getIpAddress();
                octet1 = Short.parseShort(currValue[4]);
                octet2 = Short.parseShort(currValue[5]);
                octet3 = Short.parseShort(currValue[6]);
                octet4 = Short.parseShort(currValue[7]);
                long ip_subnet = (((long) octet1 & 0xFF) << 24) | (((long) octet2 & 0xFF) << 16) | (((long) octet3 & 0xFF) << 8) | (octet4 & 0xFF);
                ipAddress.getNetworkAddress().setNetmask(ip_subnet);
                CHaraldDoc.Test_Netmask = ipAddress.getNetworkAddress().getNetmask();
                octet1 = Short.parseShort(currValue[8]);
                octet2 = Short.parseShort(currValue[9]);
                octet3 = Short.parseShort(currValue[10]);
                octet4 = Short.parseShort(currValue[11]);
                long ip_gateway = (((long) octet1 & 0xFF) << 24) | (((long) octet2 & 0xFF) << 16) | (((long) octet3 & 0xFF) << 8) | (octet4 & 0xFF);
                ipAddress.getNetworkAddress().setGateway(ip_gateway);
                CHaraldDoc.Test_Gateway = ipAddress.getNetworkAddress().getGateway();
                ipAddress.getNetworkAddress().setAutoIp(ipAddress.isAutoIpCheck());
                CHaraldDoc.Test_AutoIp = ipAddress.isAutoIpCheck();
                // lock=1 and force=0 on the first attempt; the Yes button in the busy dialog
                // reruns the task with force=1.
                short lock = (short) Integer.parseInt(args[0]);
                short forceflag = (short) Integer.parseInt(args[1]);

                deviceLock = false;

                // Results handled below: -1 means no response, 2 means the recorder is held by
                // another user, and 0 means locked. Any other value ends the task without sending.
                int lockresult = LockCommand.lockDevice(lock, forceflag);

                if (lockresult == -1) {
                    ipAddress.setNotResponding(true);
                    ipAddress.setIpHold(0);
                    ipAddress.setIpProg(Integer.toString(ipAddress.getIpHold()));
                    publishProgress(ipAddress.getIpProg());
                    return null;
                } else if (lockresult == 2) {
                    deviceLock = true;
                    return null;
                } else if (lockresult == 0) {
                    // Sends the packed address, netmask, gateway and mode; the reply must again be
                    // exactly 32 bytes.
                    byte[] pResponse_IPaddress = ipAddress.getBt().sendIPV4NetConfig(MainActivity.odin[MainActivity.device_scan], ipAddress.getNetworkAddress(), testobj, ipAddress.isAutoIpCheck());

                    short datalength = ipAddress.getBt().receivedLength();
                    Log.i(TAG + ". sendSnapshotPeriodData datalength", Integer.toString(datalength));

                    if (datalength != 32) {
                        // The device is unlocked even when the reply is bad, before no response is
                        // reported.
                        LockCommand.unLockDevice((short) 0, (short) 0);
                        ipAddress.setNotResponding(true);
                        ipAddress.setIpHold(0);
                        ipAddress.setIpProg(Integer.toString(ipAddress.getIpHold()));
                        publishProgress(ipAddress.getIpProg());
                        return null;
                    } else {
                        ipAddress.getOhcop().parseData(pResponse_IPaddress, datalength);
                        // A successful write still counts as no response if the unlock fails.
                        boolean unlockresult = LockCommand.unLockDevice((short) 0, (short) 0);
                        if (unlockresult)
                            return null;
                        else {
                            ipAddress.setNotResponding(true);
                            ipAddress.setIpHold(0);
                            ipAddress.setIpProg(Integer.toString(ipAddress.getIpHold()));
                            publishProgress(ipAddress.getIpProg());
                            return null;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Handles the failure code "0". It dismisses the wait dialog, sets lockFlagChk and clears
         * Macros.finishoff so onPostExecute keeps the screen open, then shows the not-responding
         * popup.
         */
        protected void onProgressUpdate(String... cont) {
            int cent = Integer.valueOf(cont[0]).intValue();
            switch (cent) {
                case 0:
                    ipProgressDialog.dismiss();
                    ipAddress.setNotResponding(false);
                    ipAddress.setLockFlagChk(true);
                    Macros.finishoff = false;
                    PopupMsgs.remote_device_not_responding(ipAddressContext);
                    break;
                default:
                    break;
            }
        }

        protected void onPostExecute(Long result) {
            ipProgressDialog.dismiss();

            // Same handling as onProgressUpdate, for a not-responding flag that is still set when
            // the task ends.
            if (ipAddress.isNotResponding()) {
                ipAddress.setNotResponding(false);
                ipAddress.setLockFlagChk(true);
                Macros.finishoff = false;
                PopupMsgs.remote_device_not_responding(ipAddressContext);
            }
            // The recorder is in use by the device named in OhcoParser.errorDeviceName. Yes reruns
            // this task with force=1; No closes the screen.
            if (deviceLock) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(ipAddressContext);
                alertbox.setIcon(R.drawable.harald);
                alertbox.setTitle("PowerView");
                String strMessage = ipAddressContext.getString(R.string.The_Recorder_is_being_used_by) + " ";
                strMessage += OhcoParser.errorDeviceName + "." + ipAddressContext.getString(R.string.Do_you_want_to_disconnect_this_user);
                alertbox.setMessage(strMessage);

                alertbox.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        String[] lock = {"1", "1"};
                        IpaddressAsynctask ipsetting_task = new IpaddressAsynctask();
                        ipsetting_task.execute(lock);
                        arg0.dismiss();
                    }
                });
                alertbox.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        finish();
                    }
                });

                AlertDialog alertDialog = alertbox.create();
                alertDialog.show();
                alertDialog.getWindow().setLayout(500, 300);
            } else {
                // After a recorded failure, lockFlagChk is set and the screen closes only if
                // Macros.finishoff has since been set. With no failure recorded, the screen
                // closes.
                if (ipAddress.isLockFlagChk()) {
                    if (Macros.finishoff) {
                        ipAddress.setLockFlagChk(false);
                        Macros.finishoff = false;
                        finish();
                    }
                } else {
                    ipAddress.setLockFlagChk(false);
                    finish();
                }
            }
        }

        /**
         * The user cannot dismiss the wait dialog; onProgressUpdate or onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            ipTask = this;
            ipProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ipProgressDialog.setMessage(getString(R.string.Please_Wait));
            ipProgressDialog.setCancelable(false);
            ipProgressDialog.show();
        }
    }

    /**
     * Switches between modes; when no device is connected, the popup is shown but the switch still
     * goes ahead. Auto disables the fields and starts IpaddressInitAsynctask with dhcpFlag set, so
     * the auto set is fetched and shown when the read finishes. Manual enables the fields, shows
     * manualValue and copies it into currValue.
     */
    private final View.OnClickListener radioListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.i(TAG + ".radioListener", " radioListener called");
            RadioButton rb = (RadioButton) v;
            int id = rb.getId();

            if (!Macros.deviceconnected) {
                spinnerEditText.setText("");
                PopupMsgs.remote_device_not_connected(IpAddressActivity.this);
            }

            if (id == R.id.auto_radio_button) {
                Ip1.setEnabled(false);
                Ip2.setEnabled(false);
                Ip3.setEnabled(false);
                Ip4.setEnabled(false);
                sub1.setEnabled(false);
                sub2.setEnabled(false);
                sub3.setEnabled(false);
                sub4.setEnabled(false);
                gate1.setEnabled(false);
                gate2.setEnabled(false);
                gate3.setEnabled(false);
                gate4.setEnabled(false);
                ipAddress.setAutoIpCheck(true);
                ipAddress.setDhcpFlag(true);
                IpaddressInitAsynctask ipsetting_task = new IpaddressInitAsynctask();
                // The grey colours below are applied right after the task starts; the fetched
                // values arrive later through onPostExecute.
                ipsetting_task.execute(1, 2, 3, 4);
                Ip1.setTextColor(Color.GRAY);
                Ip2.setTextColor(Color.GRAY);
                Ip3.setTextColor(Color.GRAY);
                Ip4.setTextColor(Color.GRAY);
                sub1.setTextColor(Color.GRAY);
                sub2.setTextColor(Color.GRAY);
                sub3.setTextColor(Color.GRAY);
                sub4.setTextColor(Color.GRAY);
                gate1.setTextColor(Color.GRAY);
                gate2.setTextColor(Color.GRAY);
                gate3.setTextColor(Color.GRAY);
                gate4.setTextColor(Color.GRAY);
            } else {
                Ip1.setEnabled(true);
                Ip2.setEnabled(true);
                Ip3.setEnabled(true);
                Ip4.setEnabled(true);
                sub1.setEnabled(true);
                sub2.setEnabled(true);
                sub3.setEnabled(true);
                sub4.setEnabled(true);
                gate1.setEnabled(true);
                gate2.setEnabled(true);
                gate3.setEnabled(true);
                gate4.setEnabled(true);
                Ip1.setTextColor(Color.BLACK);
                Ip2.setTextColor(Color.BLACK);
                Ip3.setTextColor(Color.BLACK);
                Ip4.setTextColor(Color.BLACK);
                sub1.setTextColor(Color.BLACK);
                sub2.setTextColor(Color.BLACK);
                sub3.setTextColor(Color.BLACK);
                sub4.setTextColor(Color.BLACK);
                gate1.setTextColor(Color.BLACK);
                gate2.setTextColor(Color.BLACK);
                gate3.setTextColor(Color.BLACK);
                gate4.setTextColor(Color.BLACK);
                // Clearing dhcpFlag makes the next init read take the full path again.
                ipAddress.setAutoIpCheck(false);
                ipAddress.setDhcpFlag(false);
                Ip1.setText(manualValue[0]);
                Ip2.setText(manualValue[1]);
                Ip3.setText(manualValue[2]);
                Ip4.setText(manualValue[3]);
                sub1.setText(manualValue[4]);
                sub2.setText(manualValue[5]);
                sub3.setText(manualValue[6]);
                sub4.setText(manualValue[7]);
                gate1.setText(manualValue[8]);
                gate2.setText(manualValue[9]);
                gate3.setText(manualValue[10]);
                gate4.setText(manualValue[11]);
                currValue[0] = Ip1.getText().toString();
                currValue[1] = Ip2.getText().toString();
                currValue[2] = Ip3.getText().toString();
                currValue[3] = Ip4.getText().toString();
                currValue[4] = sub1.getText().toString();
                currValue[5] = sub2.getText().toString();
                currValue[6] = sub3.getText().toString();
                currValue[7] = sub4.getText().toString();
                currValue[8] = gate1.getText().toString();
                currValue[9] = gate2.getText().toString();
                currValue[10] = gate3.getText().toString();
                currValue[11] = gate4.getText().toString();
            }

            Log.v(TAG + ".radioListener", "Change on radio listener");
        }
    };

    /**
     * Closes the screen unless the initial read is still running (chkFlag), the same rule Cancel
     * follows.
     */
    public void closeActivity(View view) {
        if (!ipAddress.isChkFlag()) {
            finish();
        }
    }

    /**
     * When BatteryLow.shutDownLive is set, leaving this screen closes the device socket and marks
     * the device disconnected, so later screens see no connection.
     */
    public void onPause() {
        super.onPause();
        if (BatteryLow.shutDownLive) {
            Log.v(TAG + ".onPause", "Close Socket Exit.................");
            ipAddress.getBt().closesoc();
            Macros.deviceconnected = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task still running would otherwise show its outcome on a screen that is gone.
        if (ipTask != null)
            ipTask.cancel(true);
        if (ipInitTask != null)
            ipInitTask.cancel(true);
    }

    /**
     * Back reports RESULT_OK and closes without checking chkFlag, unlike Cancel and closeActivity.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Resets the battery warning flags and listens for battery changes and shutdown with one
     * receiver registered under two filters.
     */
    @Override
    protected void onStart() {
        super.onStart();
        BatteryLow.BatteryChargeFlag = false;
        BatteryLow.BatteryExitFlag = false;
        BatteryLow.onetime_Btrywrng = true;
        registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        registerReceiver(BatteryLow.ShutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A single unregister removes every filter registered for this receiver, so it balances
        // both registrations made in onStart.
        unregisterReceiver(BatteryLow.ShutdownReceiver);
    }
}
