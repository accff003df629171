package com.lanretro.nbu.netbackup4j.api;

import com.lanretro.nbu.netbackup4j.model.NBIRCommandRequest;
import com.lanretro.nbu.netbackup4j.model.NBIRListResp;
import com.lanretro.nbu.netbackup4j.model.NBInstantRecoveryListReq;
import com.lanretro.nbu.netbackup4j.model.NBInstantRestoreVMReq;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckReq;
import com.lanretro.nbu.netbackup4j.model.NBPreRecoveryCheckRestoreValidationList;
import com.lanretro.nbu.netbackup4j.model.NBRestoreVMReq;

public interface NBJobResourceApi {

	static final String resourceRoot = "job";

	/**
	 * Post a request to create restore job for a VM image
	 * 
	 * @param restoreJobRequest
	 *            Restore parameters used to construct rest api payload
	 * 
	 * @return int Job Id for the restore request submitted
	 * 
	 * @throws Exception
	 */

	public int postRestoreJob(NBRestoreVMReq restoreJobRequest)
			throws Exception;

	/**
	 * Post a request to create Instant restore job for a VM image
	 * 
	 * @param instantRecoveryJobRequest
	 *            Restore parameters used to construct rest api payload
	 * 
	 * @return int Job Id for the instant restore request submitted
	 * 
	 * @throws Exception
	 */

	public int postInstantRestoreJob(
			NBInstantRestoreVMReq instantRecoveryJobRequest) throws Exception;

	/**
	 * Post pre-recovery check request
	 */

	public NBPreRecoveryCheckRestoreValidationList postPreRecoveryCheckReq(
			NBPreRecoveryCheckReq PRCRestartVMReq) throws Exception;

	/**
	 * Post IR job List
	 */

	public NBIRListResp postIRListReq(NBInstantRecoveryListReq IRListInput)
			throws Exception;

	/**
	 * Post IR command request
	 */

	public int postIRCommandReq(NBIRCommandRequest IRCommandInput)
			throws Exception;

}
