/*
 * Carries one instant recovery job as a job id (0 until set), a source VM and a display name,
 * reachable both as public fields and through getters and setters.
 */
package com.lanretro.nbu.netbackup4j.model;

public class NBIRJobInfo {
		public int jobId;
		public String sourceVM;
		public String displayName;
		
		public int getJobId() {
			return jobId;
		}
		
		public void setJobId(int jobId) {
			this.jobId = jobId;
		}
		
		public String getSourceVM() {
			return sourceVM;
		}
		public void setSourceVM(String sourceVM) {
			this.sourceVM = sourceVM;
		}
		
		public String getDisplayName() {
			return displayName;
		}
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		
}
