/*
 * Wraps a list of source summaries. The list-taking constructor keeps the caller's own list, so
 * later edits through either reference are shared.
 */
package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;

public class IrSummary {

	public ArrayList<IrSourceSummary> iRsourceSummary = new ArrayList<IrSourceSummary>();

	public IrSummary(ArrayList<IrSourceSummary> sourceSummary) {
		this.iRsourceSummary = sourceSummary;
	}
	
	public IrSummary() {
	}

	public ArrayList<IrSourceSummary> getSourceSummary() {
		return iRsourceSummary;
	}

	@Override
	public String toString() {
		return "Summary: \n" + iRsourceSummary.toString() + "\n\n\n";
	}

}
