/*
 * Drives a screen of phase checkboxes for voltage and current channels, and keeps the chosen state
 * in the shared static arrays of Macros. phase_initialisation fills Macros.Phase_selection with a
 * default mask and picks a label set from the power system type and the naming style.
 * phase_selection then binds the checkboxes in a given view, labels them, disables the phases the
 * power type lacks, restores stored ticks and attaches listeners that record each change in
 * Macros.Phase_updation. count_phaseselected copies the boxes back into Phase_selection, counts
 * them and saves preferences. The checkbox and label fields are static, so these calls depend on
 * running in that order against one bound view at a time.
 */
package com.syrirel.view_logic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrirel.bluetooth.FPVConstants;
import com.syrirel.bluetooth.Macros;
import com.syrirel.bluetooth.OhcoCommonHeader;
import com.syrirel.bluetooth.OhcoParser;
import com.syrirel.live_dataActivities.MainActivity;
import com.syrirel.live_dataActivities.R;
import com.syrirel.live_dataActivities.RestartActivity;
import com.syrirel.live_dataActivities.SplashScreenActivity;

public class PhaseSelectionList extends Activity implements FPVConstants{
	/**
	 * Holds the same array object as the static field in OhcoParser, so changes made through
	 * either name are seen by both.
	 */
	public OhcoCommonHeader.PhaseDetails m_PhaseDetails[] = OhcoParser.m_PhaseDetails;
	public OhcoParser ohcop = new OhcoParser();
	
	 /**
	  * Each set has nine labels: slots 0 to 3 go to text1 to text4 and slots 4 to 8 go to text6 to
	  * text10. The L and A sets differ only in naming, and the 1 and 2 variants differ only in
	  * their first three entries (phase-to-neutral pairs versus phase-to-phase pairs).
	  */
	 private static final String[]
							L1= {"L1N","L2N","L3N","NG","L1","L2","L3","N","G"},
							L2= {"L1L2","L2L3","L3L1","NG","L1","L2","L3","N","G"},
							A1= {"AN","BN","CN","NG","A","B","C","N","G"},
							A2= {"AB","BC","CA","NG","A","B","C","N","G"};
							
	/**
	 * Static so the click listeners and count_phaseselected can reach the boxes that
	 * phase_selection bound. They stay null until phase_selection has run.
	 */
	public static CheckBox chk1,chk2,chk3,chk4,chk5,chk6,chk7,chk8,chk9,chk10;
	public static TextView txt1,txt2,txt3,txt4,txt5,txt6,txt7,txt8,txt9,txt10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs the handler below for every thread in the process, so an uncaught exception
		// anywhere leads to the restart screen.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
	}
	/**
	 * Sets the default tick mask in Macros.Phase_selection and chooses Macros.Selected_Phase. With
	 * no device connected, all ten slots are ticked. Otherwise the mask follows Macros.power_type;
	 * for example, type 4 leaves only slots 0, 5, 6 and 9 ticked and uses the L2 or A2 labels.
	 */
	public static void phase_initialisation()
	{

		if (!Macros.deviceconnected) {
			Macros.Phase_selection[0]=true;
			Macros.Phase_selection[1]=true;
			Macros.Phase_selection[2]=true;
			Macros.Phase_selection[3]=true;
			Macros.Phase_selection[4]=true;
			Macros.Phase_selection[5]=true;
			Macros.Phase_selection[6]=true;
			Macros.Phase_selection[7]=true;
			Macros.Phase_selection[8]=true;
			Macros.Phase_selection[9]=true;

			// A SplashScreenActivity.Phase_Selection of 1 selects the L naming; any other value
			// selects the A naming.
			if (SplashScreenActivity.Phase_Selection == 1) {
				Macros.Selected_Phase = L1;
			} else
				Macros.Selected_Phase = A1;
		} else {
			// Records which power type the mask below was built for. The disconnected branch
			// leaves this value unchanged.
			Macros.prev_power_type=Macros.power_type;
			switch (Macros.power_type) {
				case 0:
					Macros.Phase_selection[0]=true;
					Macros.Phase_selection[1]=false;
					Macros.Phase_selection[2]=false;
					Macros.Phase_selection[3]=true;
					Macros.Phase_selection[4]=false;
					Macros.Phase_selection[5]=true;
					Macros.Phase_selection[6]=false;
					Macros.Phase_selection[7]=false;
					Macros.Phase_selection[8]=true;
					Macros.Phase_selection[9]=true;
					if (SplashScreenActivity.Phase_Selection == 1) {
						Macros.Selected_Phase = L1;
					} else
						Macros.Selected_Phase = A1;

					break;
				case 1:
					Macros.Phase_selection[0]=true;
					Macros.Phase_selection[1]=true;
					Macros.Phase_selection[2]=true;
					Macros.Phase_selection[3]=true;
					Macros.Phase_selection[4]=false;
					Macros.Phase_selection[5]=true;
					Macros.Phase_selection[6]=true;
					Macros.Phase_selection[7]=true;
					Macros.Phase_selection[8]=true;
					Macros.Phase_selection[9]=true;
					if (SplashScreenActivity.Phase_Selection == 1) {
						Macros.Selected_Phase = L1;
					} else
						Macros.Selected_Phase = A1;
					break;
				// Types 2, 5 and 10 share one mask, which clears slots 3, 4 and 8. The same mask
				// is used again for types 6, 7 and 9.
				case 2:
				case 5:
				case 10:
					Macros.Phase_selection[0]=true;
					Macros.Phase_selection[1]=true;
					Macros.Phase_selection[2]=true;
					Macros.Phase_selection[3]=false;
					Macros.Phase_selection[4]=false;
					Macros.Phase_selection[5]=true;
					Macros.Phase_selection[6]=true;
					Macros.Phase_selection[7]=true;
					Macros.Phase_selection[8]=false;
					Macros.Phase_selection[9]=true;

					if (SplashScreenActivity.Phase_Selection == 1) {
						Macros.Selected_Phase = L2;
					} else
						Macros.Selected_Phase = A2;

					break;
				case 3:
					Macros.Phase_selection[0]=true;
					Macros.Phase_selection[1]=true;
					Macros.Phase_selection[2]=false;
					Macros.Phase_selection[3]=true;
					Macros.Phase_selection[4]=false;
					Macros.Phase_selection[5]=true;
					Macros.Phase_selection[6]=true;
					Macros.Phase_selection[7]=false;
					Macros.Phase_selection[8]=true;
					Macros.Phase_selection[9]=true;
					if (SplashScreenActivity.Phase_Selection == 1) {
						Macros.Selected_Phase = L1;
					} else
						Macros.Selected_Phase = A1;
					break;
				case 4:
					Macros.Phase_selection[0]=true;
					Macros.Phase_selection[1]=false;
					Macros.Phase_selection[2]=false;
					Macros.Phase_selection[3]=false;
					Macros.Phase_selection[4]=false;
					Macros.Phase_selection[5]=true;
					Macros.Phase_selection[6]=true;
					Macros.Phase_selection[7]=false;
					Macros.Phase_selection[8]=false;
					Macros.Phase_selection[9]=true;
					if (SplashScreenActivity.Phase_Selection == 1) {
						Macros.Selected_Phase = L2;
					} else
						Macros.Selected_Phase = A2;
					break;

				case 6:
				case 7:
				case 9:
					Macros.Phase_selection[0]=true;
					Macros.Phase_selection[1]=true;
					Macros.Phase_selection[2]=true;
					Macros.Phase_selection[3]=false;
					Macros.Phase_selection[4]=false;
					Macros.Phase_selection[5]=true;
					Macros.Phase_selection[6]=true;
					Macros.Phase_selection[7]=true;
					Macros.Phase_selection[8]=false;
					Macros.Phase_selection[9]=true;
					if (SplashScreenActivity.Phase_Selection == 1) {
						Macros.Selected_Phase = L2;
					} else
						Macros.Selected_Phase = A2;

					break;
				// Any power type not listed ticks all ten slots, like the disconnected case, but
				// uses the second label set.
				default:
					Macros.Phase_selection[0]=true;
					Macros.Phase_selection[1]=true;
					Macros.Phase_selection[2]=true;
					Macros.Phase_selection[3]=true;
					Macros.Phase_selection[4]=true;
					Macros.Phase_selection[5]=true;
					Macros.Phase_selection[6]=true;
					Macros.Phase_selection[7]=true;
					Macros.Phase_selection[8]=true;
					Macros.Phase_selection[9]=true;
						if (SplashScreenActivity.Phase_Selection == 1) {
							Macros.Selected_Phase = L2;
						} else
							Macros.Selected_Phase = A2;

					break;
			}
		}
	}

	/**
	 * Binds the widgets found in the given view to the static fields, so a later call with another
	 * view rebinds them. The order matters: labels first, then disabling by power type, then
	 * re-enabling when disconnected, then restoring ticks, then attaching listeners.
	 */
	public static void phase_selection(View view)
	{
		
		 // Box numbers match Phase_selection indices plus one. There is no box for index 4,
		 // because checkBox5 and text5 are not looked up, so chk5 and txt5 stay unset here.
		 chk1= (CheckBox) view.findViewById(R.id.checkBox1);
		 chk2= (CheckBox) view.findViewById(R.id.checkBox2);
		 chk3= (CheckBox) view.findViewById(R.id.checkBox3);
		 chk4= (CheckBox) view.findViewById(R.id.checkBox4);
		 chk6= (CheckBox) view.findViewById(R.id.checkBox6);
		 chk7= (CheckBox) view.findViewById(R.id.checkBox7);
		 chk8= (CheckBox) view.findViewById(R.id.checkBox8);
		 chk9= (CheckBox) view.findViewById(R.id.checkBox9);
		 chk10=(CheckBox) view.findViewById(R.id.checkBox10);
		 txt1= (TextView) view.findViewById(R.id.text1);
		 txt2= (TextView) view.findViewById(R.id.text2);
		 txt3= (TextView) view.findViewById(R.id.text3);
		 txt4= (TextView) view.findViewById(R.id.text4);
		 txt6= (TextView) view.findViewById(R.id.text6);
		 txt7= (TextView) view.findViewById(R.id.text7);
		 txt8= (TextView) view.findViewById(R.id.text8);
		 txt9= (TextView) view.findViewById(R.id.text9);
		 txt10=(TextView) view.findViewById(R.id.text10);

		 // For changing the label based on the Power system type
		 
		 txt1.setText(Macros.Selected_Phase[0]);
		 // Labels for the second group sit one slot lower than their box number; for example, txt6
		 // shows Selected_Phase[4].
		 txt2.setText(Macros.Selected_Phase[1]);
		 txt3.setText(Macros.Selected_Phase[2]);
		 txt4.setText(Macros.Selected_Phase[3]);
		 txt6.setText(Macros.Selected_Phase[4]);
		 txt7.setText(Macros.Selected_Phase[5]);
		 txt8.setText(Macros.Selected_Phase[6]);
		 txt9.setText(Macros.Selected_Phase[7]);
		 txt10.setText(Macros.Selected_Phase[8]);
		 
		 // Disables and unticks the boxes for phases the power type lacks, and clears their
		 // Phase_updation flags. These are the same slots phase_initialisation clears for that
		 // type. Type 1 and unlisted types fall through with nothing disabled.
		 switch (Macros.power_type)
		 {
			case 0:
				 chk2.setEnabled(false);chk3.setEnabled(false);
				 chk7.setEnabled(false);chk8.setEnabled(false);
				 
				 chk2.setChecked(false);chk3.setChecked(false);
				 chk7.setChecked(false);chk8.setChecked(false);
				 
				 Macros.Phase_updation[1]=false;
				 Macros.Phase_updation[2]=false;
				 Macros.Phase_updation[6]=false;
				 Macros.Phase_updation[7]=false;
				 break;
			case 2:
			case 5:
			case 10:
			case 6:
			case 7:
			case 9:
				 chk4.setEnabled(false);chk9.setEnabled(false);
				 
				 chk4.setChecked(false);chk9.setChecked(false);
				 
				 Macros.Phase_updation[3]=false;
				 Macros.Phase_updation[8]=false;
				 break;
			case 3:
				 chk3.setEnabled(false);chk8.setEnabled(false);
				 
				 chk3.setChecked(false);chk8.setChecked(false);
				 
				 Macros.Phase_updation[2]=false;
				 Macros.Phase_updation[7]=false;
				 break;
			case 4:
				 chk2.setEnabled(false);chk3.setEnabled(false);chk4.setEnabled(false);
				 chk8.setEnabled(false);chk9.setEnabled(false);
				 
				 chk2.setChecked(false);chk3.setChecked(false);chk4.setChecked(false);
				 chk8.setChecked(false);chk9.setChecked(false);
				 
				 Macros.Phase_updation[1]=false;
				 Macros.Phase_updation[2]=false;
				 Macros.Phase_updation[3]=false;
				 Macros.Phase_updation[7]=false;
				 Macros.Phase_updation[8]=false;
				 break;
		 }

		// With no device connected, every box is enabled again, overriding the disabling above.
		// Any ticks and Phase_updation flags cleared above stay cleared unless the restore below
		// ticks them again.
		if(!Macros.deviceconnected) {
            chk1.setEnabled(true);
            chk2.setEnabled(true);
            chk3.setEnabled(true);
            chk4.setEnabled(true);
            chk6.setEnabled(true);
            chk7.setEnabled(true);
            chk8.setEnabled(true);
            chk9.setEnabled(true);
            chk10.setEnabled(true);
        }


		 // Restore the stored phase selection
		 
		if (Macros.Phase_selection[0]==true) {chk1.setChecked(true);}
		// The restore only turns boxes on. A box left unticked here keeps whatever state it
		// already had, including any unticking done by the switch above.
		if (Macros.Phase_selection[1]==true) {chk2.setChecked(true);}
		if (Macros.Phase_selection[2]==true) {chk3.setChecked(true);}
		if (Macros.Phase_selection[3]==true) {chk4.setChecked(true);}
		if (Macros.Phase_selection[5]==true) {chk6.setChecked(true);}
		if (Macros.Phase_selection[6]==true) {chk7.setChecked(true);}
		if (Macros.Phase_selection[7]==true) {chk8.setChecked(true);}
		if (Macros.Phase_selection[8]==true) {chk9.setChecked(true);}
		if (OhcoCommonHeader.Phase_selection[9]==true) {chk10.setChecked(true);}
		 
		// Each listener keeps at least one phase checked
		chk1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(chk1.isChecked())
				{
					Macros.Phase_updation[0]=true;
				}
				else
				{
					// The check covers disabled boxes too. They are unticked, so they count as
					// unselected.
					if ((!chk2.isChecked()) && (!chk3.isChecked()) && (!chk4.isChecked())  
					 && (!chk6.isChecked()) && (!chk7.isChecked()) && (!chk8.isChecked()) && (!chk9.isChecked()) && (!chk10.isChecked()))
					{
						chk1.setChecked(true);
						Macros.Phase_updation[0]=true;
					}
					else
					{
						Macros.Phase_updation[0]=false;
					}
				}
					
				
			}
		});
		
		// Each listener follows the same pattern as the one for chk1. A newly ticked box sets its
		// Phase_updation flag. An unticked box clears its flag, unless every other box is also
		// unticked, in which case the box is ticked again so that one phase always stays selected.
		chk2.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(chk2.isChecked())
				Macros.Phase_updation[1]=true;
			else
			{
				if ((!chk1.isChecked()) && (!chk3.isChecked()) && (!chk4.isChecked())  
						 && (!chk6.isChecked()) && (!chk7.isChecked()) && (!chk8.isChecked()) && (!chk9.isChecked()) && (!chk10.isChecked()))
				{
						chk2.setChecked(true);
						Macros.Phase_updation[1]=true;
				}
				else
					Macros.Phase_updation[1]=false;
			}
			
			
			
		}
	});
		chk3.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(chk3.isChecked())
				Macros.Phase_updation[2]=true;
			else
			{
				if ((!chk1.isChecked()) && (!chk2.isChecked()) && (!chk4.isChecked())  
							 && (!chk6.isChecked()) && (!chk7.isChecked()) && (!chk8.isChecked()) && (!chk9.isChecked()) && (!chk10.isChecked()))
				{
					chk3.setChecked(true);
					Macros.Phase_updation[2]=true;
				}
				else
					Macros.Phase_updation[2]=false;
			}		
		}
	});
		chk4.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(chk4.isChecked())
				Macros.Phase_updation[3]=true;
			else
			{
				if ((!chk1.isChecked()) && (!chk3.isChecked()) && (!chk2.isChecked())  
						 && (!chk6.isChecked()) && (!chk7.isChecked()) && (!chk8.isChecked()) && (!chk9.isChecked()) && (!chk10.isChecked()))
				{
					chk4.setChecked(true);
					Macros.Phase_updation[3]=true;
				}
				else
					Macros.Phase_updation[3]=false;
			}
			
			
		}
	});
		chk6.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(chk6.isChecked())
				Macros.Phase_updation[5]=true;
			else
			{
				if ((!chk1.isChecked()) && (!chk3.isChecked()) && (!chk4.isChecked())  
						 && (!chk2.isChecked()) && (!chk7.isChecked()) && (!chk8.isChecked()) && (!chk9.isChecked()) && (!chk10.isChecked()))
				{
					chk6.setChecked(true);
					Macros.Phase_updation[5]=true;
				}
				else
					Macros.Phase_updation[5]=false;
			}
			
			
		}
	});
		chk7.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(chk7.isChecked())
				Macros.Phase_updation[6]=true;
			else
			{
				if ((!chk1.isChecked()) && (!chk3.isChecked()) && (!chk4.isChecked())  
						 && (!chk6.isChecked()) && (!chk2.isChecked()) && (!chk8.isChecked()) && (!chk9.isChecked()) && (!chk10.isChecked()))
				{
					chk7.setChecked(true);
					Macros.Phase_updation[6]=true;
				}
				else
					Macros.Phase_updation[6]=false;
			}

			
			
		}
	});
		chk8.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(chk8.isChecked())
				Macros.Phase_updation[7]=true;
			else
			{
				if ((!chk1.isChecked()) && (!chk3.isChecked()) && (!chk4.isChecked())  
						 && (!chk6.isChecked()) && (!chk7.isChecked()) && (!chk2.isChecked()) && (!chk9.isChecked()) && (!chk10.isChecked()))
				{
					chk8.setChecked(true);
					Macros.Phase_updation[7]=true;
				}
				else
					Macros.Phase_updation[7]=false;
			}
			
		}
	});
		chk9.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(chk9.isChecked())
				Macros.Phase_updation[8]=true;
			else
			{
				if ((!chk1.isChecked()) && (!chk3.isChecked()) && (!chk4.isChecked())  
						 && (!chk6.isChecked()) && (!chk7.isChecked()) && (!chk8.isChecked()) && (!chk2.isChecked()) && (!chk10.isChecked()))
				{
					chk9.setChecked(true);
					Macros.Phase_updation[8]=true;
				}
				else
					Macros.Phase_updation[8]=false;
			}
			
		}
	});
		
		// chk10 writes Phase_updation[9], the last of the ten flags. Index 4 has no listener, so
		// Phase_updation[4] is never changed here.
		chk10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(chk10.isChecked())
					Macros.Phase_updation[9]=true;
				else
				{
					if ((!chk1.isChecked()) && (!chk3.isChecked()) && (!chk4.isChecked())  
							 && (!chk6.isChecked()) && (!chk7.isChecked()) && (!chk8.isChecked()) && (!chk9.isChecked()) && (!chk2.isChecked()))
					{
						chk10.setChecked(true);
						Macros.Phase_updation[9]=true;
					}
					else
						Macros.Phase_updation[9]=false;
				}
			}
		});
	}
	/**
	 * Precondition: phase_selection must already have bound the chk fields. Slot 4 of
	 * Phase_selection is not rewritten from a box, so it keeps the value phase_initialisation gave
	 * it. Example: after a disconnected start, with only chk1 and chk6 ticked, the voltage count
	 * is 2 (slots 0 and 4), the current count is 1 and the total is 3.
	 */
	public static void count_phaseselected()
	{
		 if (chk1.isChecked())
			 Macros.Phase_selection[0]=true;
		 else
			Macros.Phase_selection[0]=false;
		 
		 if (chk2.isChecked())
			 Macros.Phase_selection[1]=true;
		 else
			Macros.Phase_selection[1]=false;
		 
		 if (chk3.isChecked())
			 Macros.Phase_selection[2]=true;
		 else
			Macros.Phase_selection[2]=false;
		 
		 if (chk4.isChecked())
			 Macros.Phase_selection[3]=true;
		 else
			 Macros.Phase_selection[3]=false;
		 
		 if (chk6.isChecked())
			 Macros.Phase_selection[5]=true;
		 else
			 Macros.Phase_selection[5]=false;
		
		 if (chk7.isChecked())
			 Macros.Phase_selection[6]=true;
		 else
			 Macros.Phase_selection[6]=false;
		
		 if (chk8.isChecked())
			 Macros.Phase_selection[7]=true;
		 else
			 Macros.Phase_selection[7]=false;
		
		 if (chk9.isChecked())
			 Macros.Phase_selection[8]=true;
		 else
			 Macros.Phase_selection[8]=false;
		
		 if (chk10.isChecked())
			 Macros.Phase_selection[9]=true;
		 else
			 Macros.Phase_selection[9]=false;
			
			// The counters are reset before counting, so repeated calls do not accumulate.
			Macros.No_ofPhaseSelected=0;
			Macros.No_ofVoltPhaseSelected=0;
			Macros.No_ofCurrPhaseSelected=0;
			
			// Indices 0-4 are voltage phases, 5-9 current phases
			for(int i=0;i<5;i++)
			{
				if(Macros.Phase_selection[i])
					Macros.No_ofVoltPhaseSelected++;
			}

			for(int i=5;i<10;i++)
			{
				if(Macros.Phase_selection[i])
					Macros.No_ofCurrPhaseSelected++;
			}
			
			Macros.No_ofPhaseSelected = Macros.No_ofVoltPhaseSelected+Macros.No_ofCurrPhaseSelected;
			
			// Saving comes before the UI update, which runs from the preferences just written.
			MainActivity.savePreferences();
			MainActivity.updateUIFromPreferences();
	}
	
	/**
	 * Inner, non-static class, so it can use the enclosing activity to start the restart screen
	 * and finish itself.
	 */
	public class TopExceptionHandler implements Thread.UncaughtExceptionHandler
	{   	
    	public TopExceptionHandler(Activity app) 
    	{
        Thread.getDefaultUncaughtExceptionHandler();
    	}
    	@Override
    	public void uncaughtException(Thread t, Throwable e) 
    	{

        	// The report holds the exception text, one indented line per stack frame, then the
        	// cause and its frames when getCause is not null. Only one level of cause is included.
        	StackTraceElement[] arr = e.getStackTrace();        	
        	String report = e.toString()+"\n\n";
        	report += "--------- Stack trace ---------\n\n";
        	for (int i=0; i<arr.length; i++)
        	{
            		report += "    "+arr[i].toString()+"\n";
        	}
        	report += "-------------------------------\n\n";
        	// The underlying exception, if any, is found with getCause
        	report += "--------- Cause ---------\n\n";
        	Throwable cause = e.getCause();  
        	if(cause != null)
        	{      		
            		report += cause.toString() + "\n\n";
            		arr = cause.getStackTrace();
            		for (int i=0; i<arr.length; i++)
            		{
                    	report += "    "+arr[i].toString()+"\n";
            		}
        	}

        	Log.e("Report ::", report);
        	// NEW_TASK lets the intent start from a handler that may not run on the activity's own
        	// thread. CLEAR_TOP removes activities above an existing RestartActivity.
        	Intent i = new Intent(PhaseSelectionList.this, RestartActivity.class);
    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivityForResult(i, 1);   
    		finish();
			// Ends the process, so nothing after this line runs, and the process is left in the
			// state the exception produced.
			System.exit(0);
    	}
	}


	public void abc(View view)
	{
		
	}
}
