/*
 * Holds an action request made of an encoded object id and an action uid, and classifies the uid
 * as an exclude or include action by exact comparison with four fixed uid strings.
 */
package com.gartedor.nbu.model;

public class ActionCommand
{
	/**
	 * The single-VM and all-VM uids are treated alike by the checks below. No other uid makes
	 * either check true.
	 */
	private static final String EXCLUDE_VM = "com.gartedor.nbu.NBUMonitor.excludeVM";
	private static final String EXCLUDE_ALL_VM = "com.gartedor.nbu.NBUMonitor.excludeAllVM";
	private static final String INCLUDE_VM = "com.gartedor.nbu.NBUMonitor.includeVM";
	private static final String INCLUDE_ALL_VM = "com.gartedor.nbu.NBUMonitor.includeAllVM";
	
	private String encodedObjectId;
	private String actionUid;

	public String getEncodedObjectId()
	{
		return encodedObjectId;
	}
	public void setEncodedObjectId(String encodedObjectId)
	{
		this.encodedObjectId = encodedObjectId;
	}
	public String getActionUid()
	{
		return actionUid;
	}
	public void setActionUid(String actionUid)
	{
		this.actionUid = actionUid;
	}	

	/**
	 * actionUid must be set first: equals is called on it, so a null uid throws
	 * NullPointerException. Matching is exact and case-sensitive.
	 */
	public boolean isExcludeVm()
	{
		return (actionUid.equals(EXCLUDE_VM) || actionUid.equals(EXCLUDE_ALL_VM));
	}

	/**
	 * Has the same null precondition as isExcludeVm. A uid matching neither pair makes both
	 * methods return false.
	 */
	public boolean isIncludeVm()
	{
		return (actionUid.equals(INCLUDE_VM) || actionUid.equals(INCLUDE_ALL_VM));
	}
	
}
