package com.lanretro.nbu.netbackup4j.model;

import java.util.ArrayList;

/**
 * Answer to a request to start instant recoveries: result 0 with one job entry per source VM
 * (job id -1 for a VM whose job could not be started), or result -1 with errorMsg saying why none
 * was started. jobInfo starts empty.
 */
public class NBIRInitSummary {
	public int result;
	public String errorMsg;
	public ArrayList<NBIRJobInfo> jobInfo = new ArrayList<NBIRJobInfo>();

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public ArrayList<NBIRJobInfo> getJobInfo() {
		return jobInfo;
	}

	public void setJobInfo(ArrayList<NBIRJobInfo> jobInfo) {
		this.jobInfo = jobInfo;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("NBIRInitSummary [result=" + result + ", errorMsg=" + errorMsg + ", jobs=");
		for (NBIRJobInfo job : jobInfo) {
			sb.append(" " + job.getSourceVM() + ":" + job.getJobId());
		}
		return sb.append("]").toString();
	}
}
