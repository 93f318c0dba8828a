/* Stand-in for the host's API: helpers that build parts of a PDU descriptor. */
package com.cydavik.polaris.data.pdudescriptor.utils;

import com.cydavik.polaris.data.pdudescriptor.CurrentMeter;
import com.cydavik.polaris.data.pdudescriptor.InletPole;
import com.cydavik.polaris.data.pdudescriptor.VoltageMeter;
import com.cydavik.polaris.data.pdudescriptor.types.LineIdentifiers;
import com.cydavik.polaris.data.pdudescriptor.types.PoleLabel;

public class PduDescriptorHelper {

	/**
	 * A line pole: ordinal 1 to 3 gives line and label L1 to L3.
	 */
	public static InletPole createInletPole(int ordinal) {
		String line = "L" + ordinal;
		return createInletPole(ordinal, PoleLabel.valueOf(line), LineIdentifiers.valueOf(line));
	}

	public static InletPole createInletPole(int ordinal, PoleLabel label, LineIdentifiers line) {
		InletPole pole = new InletPole();
		pole.setOrdinal(ordinal);
		pole.setLabel(label);
		pole.setLine(line);
		return pole;
	}

	/**
	 * A current meter, available to take readings.
	 */
	public static CurrentMeter createCurrentMeter() {
		CurrentMeter meter = new CurrentMeter();
		meter.setDecimalDigits(2);
		meter.setAvailable(true);
		return meter;
	}

	/**
	 * A voltage meter, available to take readings.
	 */
	public static VoltageMeter createVoltageMeter() {
		VoltageMeter meter = new VoltageMeter();
		meter.setDecimalDigits(2);
		meter.setAvailable(true);
		return meter;
	}
}
