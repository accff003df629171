package com.lanretro.nbu.netbackup4j.api;

import com.lanretro.nbu.netbackup4j.model.NBVmIRImage;
import com.lanretro.nbu.netbackup4j.model.NBVmIRImageList;
import com.lanretro.nbu.netbackup4j.model.NBVmImage;
import com.lanretro.nbu.netbackup4j.model.NBVmImageList;
import com.lanretro.nbu.netbackup4j.model.NBVmImageVMDKList;
import com.lanretro.nbu.netbackup4j.model.NBVmImageVMwareAttribs;

import java.util.Date;
import java.util.List;

public interface NBImageResourceApi {

	static enum ImageResourceType {
		VMIMAGELIST("vmimagelist"), VMIMAGE("vmimage"), VMATTRIBUTES(
				"vmattributes"), VMDKLIST("vmdklist"),VMCLIENTLIST("vmclientlist");

		private String resourceName;

		ImageResourceType(String resourceName) {
			this.resourceName = resourceName;
		}

		public String getResourceName() {
			return this.resourceName;
		}

		public String getResourceName(String backupId) {
			return ImageResourceType.VMIMAGE.getResourceName() + "/"
					+ backupId + "/" + this.getResourceName();
		}
	}

	static final String resourceRoot = "image";

	/**
	 * Find image(backup/snapshot) of given virtual machine
	 * 
	 * @param clientName
	 *            Name of the virtual machine for which image is desired
	 * 
	 * @return NBVmImageList list of image if any found for given virtual
	 *         machine
	 * 
	 * @throws Exception
	 */

	public NBVmImageList getVmImageList(String clientName, Date startDate,
			Date endDate) throws Exception;

	/**
	 * Find instant recovery images of given virtual machine
	 * 
	 * @param clientName
	 *            Name of the virtual machine for which images are desired
	 * 
	 * @return NBVmIRImageList
	 * 
	 * @throws Exception
	 */

	public NBVmIRImageList getVmIRImageList(String clientName, Date startDate,
			Date endDate) throws Exception;;

	/**
	 * Get Latest image for given client
	 * 
	 * @param clientName
	 * 
	 * @return NBVmImage
	 * 
	 * @throws Exception
	 */

	public NBVmImage getLatestImage(String clientName) throws Exception;

	/**
	 * Get Latest image for client
	 * 
	 * @return NBVmIRImage
	 * 
	 * @throws Exception
	 */
	public NBVmIRImage getIRLatestImage(String clientName, Date startDate,
			Date endDate) throws Exception;

	/**
	 * Get given images Properties
	 * 
	 * @param image
	 *            NBVMImage for which attributes is desired
	 * 
	 * @return NBVmImageVMwareAttribut
	 * 
	 * @throws Exception
	 */
	public NBVmImageVMwareAttribs getVMwareAttributes(NBVmImage image)
			throws Exception;

	/**
	 * Get VMDKs from a VM image
	 * 
	 * @param image
	 *            NBVMimage for which VMDKS are desired
	 * 
	 * @return NBVMImageVMDKList - List of VMDK
	 * @throws Exception
	 */
	public NBVmImageVMDKList getVMDKs(NBVmImage image) throws Exception;
	
	public List<NBVmImageVMwareAttribs> getVmClientList(String vcenterServer,String vCenterLogin) throws Exception;
	
	public List <NBVmImageVMwareAttribs> getVmClientsByInstanceUUID(String masterServer,String instanceUUID) throws Exception;

}
