package com.syrirel.setupActivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import com.syrirel.live_dataActivities.R;

public class NominalPowerTest extends SetupPath {

	private static AlertDialog pickRow(NominalPowerActivity screen, int button, int row) {
		screen.findViewById(button).performClick();
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(choice).clickOnItem(row);
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return choice;
	}

	@Test
	public void offlineScreenShowsDefaultsAndEachTypesOwnDiagram() {
		NominalPowerActivity screen = launch(tapSetupButton(openSetup(startApp(0)), R.id.nominal_power_button));
		assertEquals(screen.getString(R.string.Single_ph_with_Neutral), ((TextView) screen.findViewById(R.id.textTextPower)).getText().toString());
		assertEquals("50 Hz", ((TextView) screen.findViewById(R.id.textFrequency)).getText().toString());
		assertEquals("100", ((EditText) screen.findViewById(R.id.editTextVoltage)).getText().toString());
		int[] diagrams = { R.drawable.single_phasewithneutral, R.drawable.single_phase_it_noneutral, R.drawable.single_split_phase,
				R.drawable.three_phase_wye, R.drawable.three_phase_delta, R.drawable.three_phase_it, R.drawable.three_phase_high_leg,
				R.drawable.three_phase_openleg, R.drawable.two_element_delta, R.drawable.two_elementwye };
		int[] names = { R.string.Single_ph_with_Neutral, R.string.Single_ph_IT_No_Neutral, R.string.Single_ph_Split_Phase,
				R.string.Three_ph_Wye, R.string.Three_ph_Delta, R.string.Three_ph_IT, R.string.Three_ph_High_Leg,
				R.string.Three_ph_Open_Leg, R.string.Two_Element_Delta, R.string.Two_1_2_Element_Wye };
		ImageView diagram = (ImageView) screen.findViewById(R.id.power1);
		for (int row = 9; row >= 0; row--) {
			pickRow(screen, R.id.buttonPower, row);
			assertEquals(screen.getString(names[row]), ((TextView) screen.findViewById(R.id.textTextPower)).getText().toString());
			screen.showPowerDialogActivity(null);
			assertEquals(View.VISIBLE, diagram.getVisibility());
			assertEquals(diagrams[row], shadowOf(diagram.getDrawable()).getCreatedFromResId());
			diagram.performClick();
			assertEquals(View.INVISIBLE, diagram.getVisibility());
		}
		pickRow(screen, R.id.buttonFrequency, 1);
		assertEquals("60 Hz", ((TextView) screen.findViewById(R.id.textFrequency)).getText().toString());
		pickRow(screen, R.id.buttonVoltage, 6);
		assertEquals("230", ((EditText) screen.findViewById(R.id.editTextVoltage)).getText().toString());
		screen.findViewById(R.id.Ok_btn).performClick();
		assertEquals(screen.getString(R.string.Remote_device_not_connected), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
