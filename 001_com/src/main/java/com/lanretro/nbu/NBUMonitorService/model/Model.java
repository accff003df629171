/*
 * Builds per-VM backup protection reports from vSphere data. getVMBackupInfo takes the objects
 * returned by vCenterDataService.getVMsandHosts. It turns each VirtualMachine into a VMBackupInfo
 * and each HostSystem into a host-moref-to-name entry, then resolves each VM's host reference
 * against that table. A VM's status comes from its NB_BACKUP_MONITORING_STATUS and NB_LAST_BACKUP
 * custom fields, read by getCustomValues, combined with the newest matching extended event from
 * getLastNetBackupEvent; getConsecutiveFailures counts the run of failure events at the head of
 * the DESC-sorted history. Failures inside per-VM and per-host parsing are logged and become null,
 * a missing entry or a zero count, while getVMBackupInfo rethrows the two faults raised when
 * listing the objects.
 */
package com.lanretro.nbu.NBUMonitorService.model;

import com.lanretro.nbu.NBUMonitorService.common.Logger;
import com.lanretro.nbu.NBUMonitorService.util.EVTimeComparator;
import com.lanretro.nbu.NBUMonitorService.util.SimpleDate;
import com.lanretro.nbu.NBUMonitorService.util.SimpleInteger;
import com.lanretro.nbu.NBUMonitorService.util.VMNameComparator;
import com.vmware.vim25.ArrayOfCustomFieldDef;
import com.vmware.vim25.CustomFieldDef;
import com.vmware.vim25.CustomFieldStringValue;
import com.vmware.vim25.CustomFieldValue;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.Event;
import com.vmware.vim25.ExtendedEvent;
import com.vmware.vim25.ExtendedEventPair;
import com.vmware.vim25.HostListSummary;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineSummary;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class Model {

	/**
	 * Event type ids passed to vCenterDataService.getEvents for the full backup history: backup
	 * success, backup failure and snapshot failure ids under two prefixes, with no restore ids. A
	 * new list is built on each call, so a caller may change it freely.
	 */
	public static List<String> getNetBackupEventList() {
		List<String> eventIdList = new ArrayList<String>();
		eventIdList.add("com.lanretro.netbackup.backup.failure");
		eventIdList.add("com.lanretro.netbackup.backup.success");
		eventIdList.add("com.lanretro.netbackup.backup.success.v1");
		eventIdList.add("com.lanretro.netbackup.backup.success.v2");
		eventIdList.add("com.lanretro.netbackup.delete.snapshot.failure");
		eventIdList.add("com.lanretro.netbackup.create.snapshot.failure");
		
		//Veritas events
		eventIdList.add("com.gartedor.netbackup.backup.failure");
		eventIdList.add("com.gartedor.netbackup.backup.success");
		eventIdList.add("com.gartedor.netbackup.backup.success.v1");
		eventIdList.add("com.gartedor.netbackup.backup.success.v2");
		eventIdList.add("com.gartedor.netbackup.delete.snapshot.failure");
		eventIdList.add("com.gartedor.netbackup.create.snapshot.failure");
		
		return eventIdList;
	}

	// Same events as getNetBackupEventList, plus the restore events
	public static List<String> getLastNetBackupEventList() {
		List<String> eventIdList = new ArrayList<String>();
		eventIdList.add("com.lanretro.netbackup.backup.failure");
		eventIdList.add("com.lanretro.netbackup.backup.success");
		eventIdList.add("com.lanretro.netbackup.backup.success.v1");
		eventIdList.add("com.lanretro.netbackup.backup.success.v2");
		eventIdList.add("com.lanretro.netbackup.delete.snapshot.failure");
		eventIdList.add("com.lanretro.netbackup.create.snapshot.failure");
		eventIdList.add("com.lanretro.netbackup.restore.success");

		// Veritas events
		eventIdList.add("com.gartedor.netbackup.backup.failure");
		eventIdList.add("com.gartedor.netbackup.backup.success");
		eventIdList.add("com.gartedor.netbackup.backup.success.v1");
		eventIdList.add("com.gartedor.netbackup.backup.success.v2");
		eventIdList.add("com.gartedor.netbackup.delete.snapshot.failure");
		eventIdList.add("com.gartedor.netbackup.create.snapshot.failure");
		eventIdList.add("com.gartedor.netbackup.restore.success");
		
		return eventIdList;
	}

	/**
	 * Returns the newest event among the getLastNetBackupEventList ids for the VM. Returns null
	 * when there is none or when the lookup throws; every exception is logged here and not passed
	 * on, so a null result covers both cases.
	 */
	public NetBackupEvent getLastNetBackupEvent(VimPortType vimPort, ServiceContent service, ManagedObjectReference vmMor) {
		List<String> eventIdList = getLastNetBackupEventList();
		Event event = null;
		try {
			event = vCenterDataService.getLastEvent(vimPort, service, vmMor, eventIdList);
		} catch (RemoteException e1) {
			Logger.error("Failed to fetch last NetBackup event due to remote exception", e1);
			return null;
		} catch (Exception ex) {
			Logger.error("Failed to fetch last NetBackup event", ex);
			return null;
		}
		if (event != null) {
			return parseNetBackupEvent(event);
		}
		return null;
	}

	/**
	 * Unlike getLastNetBackupEvent, lookup exceptions propagate to the caller. Each returned event
	 * is parsed and the list is sorted with EVTimeComparator in DESC mode; a null result from
	 * getEvents yields an empty list.
	 */
	public ArrayList<NetBackupEvent> getNetBackupEvents(VimPortType vimPort, ServiceContent service,
					ManagedObjectReference vmMor) throws Exception {
		ArrayList<NetBackupEvent> netbackupEvents = new ArrayList<NetBackupEvent>();
		List<String> eventIdList = getNetBackupEventList();
		ArrayList<Event> events = vCenterDataService.getEvents(vimPort, service, vmMor, eventIdList);
		if (events == null) {
			return netbackupEvents;
		}
		for (Event event : events) {
			NetBackupEvent netBackupEvent = parseNetBackupEvent(event);
			netbackupEvents.add(netBackupEvent);
		}
		Collections.sort(netbackupEvents, new EVTimeComparator(EVTimeComparator.SORTMODE.DESC));
		return netbackupEvents;
	}

	/**
	 * Casts to ExtendedEvent, so every event passed in must be one. The creation time is converted
	 * to epoch milliseconds for SimpleDate, and the remaining fields come from the event's
	 * key/value data.
	 */
	private NetBackupEvent parseNetBackupEvent(Event event) {
		ExtendedEvent extEvent = (ExtendedEvent) event;
		NetBackupEvent netBackupEvent = new NetBackupEvent();
		netBackupEvent.setTime(new SimpleDate(extEvent.getCreatedTime().toGregorianCalendar().getTimeInMillis()));
		netBackupEvent.setVmName(extEvent.getVm().getName());
		String eventId = extEvent.getEventTypeId();
		netBackupEvent.setEventId(eventId);
		parseExtendedEventProperties(extEvent, netBackupEvent);
		Logger.debug("Event details - " + netBackupEvent.toString());
		return netBackupEvent;
	}

	/**
	 * Copies known keys of the event data into nbEvent. Keys are matched exactly and
	 * case-sensitively, and unknown keys are ignored. Values are trimmed first, so a blank value
	 * leaves the field unset, and a repeated key overwrites the earlier one.
	 */
	private void parseExtendedEventProperties(ExtendedEvent extendedEvent, NetBackupEvent nbEvent) {
		List<ExtendedEventPair> properties = extendedEvent.getData();
		if (properties != null) {
			for (ExtendedEventPair property : properties) {
				String value = property.getValue().toString().trim();
				if (value.isEmpty()) {
					Logger.debug(property.getKey() + " property has an empty value");
					continue;
				}
				if (property.getKey().equals("jobId")) {
					try {
						// A non-numeric jobId, e.g. "12a", is logged and the job id stays unset;
						// the loop goes on with the next key, and statusCode is handled the same
						// way.
						nbEvent.setJobId(Integer.parseInt(value));
					} catch (NumberFormatException e) {
						Logger.error("Exception getting the job id for event id " +
									extendedEvent.getEventTypeId() + "created at "
									+ extendedEvent.getCreatedTime().toString(), e);
					}
				} else if (property.getKey().equals("statusCode")) {
					try {
						nbEvent.setStatusCode(Integer.parseInt(value));
					} catch (NumberFormatException e) {
						Logger.error("Exception getting the status code for event id " +
									extendedEvent.getEventTypeId() + "created at "
									+ extendedEvent.getCreatedTime().toString(), e);
					}
				} else if (property.getKey().equals("policyName")) {
					nbEvent.setPolicyName(value);
				} else if (property.getKey().equals("scheduleName")) {
					nbEvent.setScheduleName(value);
				}
				else if (property.getKey().equals("scheduleType")) {
					// Maps schedule type codes to display text: FULL gives Full, CINC gives
					// Cumulative, INCR gives Differential. Any other code, such as a lowercase
					// "full", is stored unchanged.
					if(value.equals("FULL"))
						nbEvent.setScheduleType("Full");
					else if(value.equals("CINC"))
						nbEvent.setScheduleType("Cumulative");
					else if(value.equals("INCR"))
						nbEvent.setScheduleType("Differential");
					else
					nbEvent.setScheduleType(value);
				} else if (property.getKey().equals("duration")) {
					nbEvent.setDuration(value);
				} else if (property.getKey().equals("backupProxy")) {
					nbEvent.setBackupHost(value);
				} else if (property.getKey().equals("masterServer")) {
					nbEvent.setMasterServer(value);
				} else if (property.getKey().equals("snapshotName")) {
					nbEvent.setSnapshotName(value);
                } else if (property.getKey().equals("backupid")) {
                    nbEvent.setBackupid(value);
				} else if (property.getKey().equals("expiration")) {
					// Failure events carry no usable expiration, so all six failure ids under both
					// prefixes show "-" whatever the value is.
					if(0 == nbEvent.getEventId().compareTo("com.lanretro.netbackup.backup.failure")
							|| 0 == nbEvent.getEventId().compareTo("com.lanretro.netbackup.create.snapshot.failure")
							|| 0 == nbEvent.getEventId().compareTo("com.lanretro.netbackup.delete.snapshot.failure")
							|| 0 == nbEvent.getEventId().compareTo("com.gartedor.netbackup.backup.failure")
							|| 0 == nbEvent.getEventId().compareTo("com.gartedor.netbackup.create.snapshot.failure")
							|| 0 == nbEvent.getEventId().compareTo("com.gartedor.netbackup.delete.snapshot.failure")) {
						nbEvent.setExpiration("-");
					} else {
						String expiration = value;
						try {
							// The pattern expects an English day name, full month name, day,
							// unpadded 24-hour time and a four-digit year. On success the value is
							// reformatted through SimpleDate.toString; otherwise the raw trimmed
							// string is kept.
							SimpleDateFormat formatExpDate = new SimpleDateFormat("EEE MMMM d H:m:s yyyy", Locale.ENGLISH);
							Date expDate = formatExpDate.parse(value);
							SimpleDate sExpDate = new SimpleDate(expDate.getTime());
							expiration = sExpDate.toString();
						} catch (ParseException e) {
							Logger.info("Parsing of expiration failed as the value is - " + expiration + ". ");
						}
						nbEvent.setExpiration(expiration);
					}
				}
			}
		}
	}
	
	/**
	 * Lists VMs and hosts under moref, builds a VMBackupInfo for each VM tagged with
	 * vCenterServer, and returns them sorted by VMNameComparator. The two listing faults are
	 * logged and rethrown; a VM whose parsing fails is logged and left out.
	 */
	public ArrayList<VMBackupInfo> getVMBackupInfo (VimPortType vimPort,
			ServiceContent service , ManagedObjectReference moref,
			String vCenterServer) throws Exception {
		ArrayList<VMBackupInfo> vmBackupInfoList = new ArrayList<VMBackupInfo>();
		// Maps a host moref value to the host's name, or to its cluster's name.
		// parseHostBackupInfo fills it as HostSystem objects are met.
		Hashtable<String, String> hostHashTable = new Hashtable<String, String>();
		List<ObjectContent> vmHostObjectList = null;
		try {
			vmHostObjectList = vCenterDataService.getVMsandHosts(vimPort, service, moref);
		} catch (InvalidPropertyFaultMsg ipfme) {
			Logger.error("Failed to get list of vms and hosts - ", ipfme);
			throw ipfme;
		} catch (RuntimeFaultFaultMsg rffme) {
			Logger.error("Failed to get list of vms and hosts - ", rffme);
			throw rffme;
		}
		if (vmHostObjectList != null) {
			for (ObjectContent vmHostObject : vmHostObjectList) {
				ManagedObjectReference vmMoref = vmHostObject.getObj();
				// Types are compared case-insensitively; objects that are neither VirtualMachine
				// nor HostSystem are ignored.
				if ("VirtualMachine".equalsIgnoreCase(vmMoref.getType())) {
					VMBackupInfo vmBackupInfo = parseVMBackupInfo(vmHostObject, vimPort, service);
					if (vmBackupInfo != null) {
						vmBackupInfo.setvCenterServer(vCenterServer);
						vmBackupInfoList.add(vmBackupInfo);
					} else {
						Logger.info("Failed to fetch VM information for VM moref " + vmMoref.getValue() + " " +
								vCenterDataService.getObjectName(vimPort, service, vmMoref));
					}
				} else if ("HostSystem".equalsIgnoreCase(vmHostObject.getObj().getType())) {
					parseHostBackupInfo(vmHostObject, hostHashTable, vimPort, service);
				}
			}
		}
		// The ESX host field holds the host moref value until every object has been read, because
		// a host may be listed after its VMs. Here it is swapped for the host or cluster name; a
		// host that was never parsed, or a VM without its summary (no host), leaves it null.
		for (VMBackupInfo vmBackupInfo : vmBackupInfoList) {
			vmBackupInfo.setEsxHost((vmBackupInfo.getEsxHost() == null) ? null : hostHashTable.get(vmBackupInfo.getEsxHost()));
		}
		Collections.sort(vmBackupInfoList, new VMNameComparator());		
		return vmBackupInfoList;
	}

    // Returns the nbu_monitoring_status and nbu_last_backup values in the String[]
    public static String[] getCustomValues(VirtualMachineSummary vmSummary, List<CustomFieldDef> availableFields) {
        // Index 0 holds the monitoring status and index 1 the last backup string. Either stays
        // null when its field definition or a string value for it is missing, and both stay null
        // if an argument is null.
        String[] customValues = new String[2];
        if (null != vmSummary && null != availableFields) {
            int nbu_monitoring_key = -1;
            Boolean nbu_monitoring_key_set = false;
            int nbu_last_backup_key = -1;
            Boolean nbu_last_backup_key_set = false;
            // Finds the keys of the two field definitions by case-insensitive name; if a name
            // occurs twice, the later definition's key wins. The flags make sure an undefined
            // field, still at -1, is never compared against value keys.
            for (CustomFieldDef cfd : availableFields) {
                int fld_def_key = cfd.getKey();
                String fld_def_name = cfd.getName();
                if ("NB_BACKUP_MONITORING_STATUS".equalsIgnoreCase(fld_def_name)) {
                    nbu_monitoring_key = fld_def_key;
                    nbu_monitoring_key_set = true;
                } else if ("NB_LAST_BACKUP".equalsIgnoreCase(fld_def_name)) {
                    nbu_last_backup_key = fld_def_key;
                    nbu_last_backup_key_set = true;
                }
            }

            List<CustomFieldValue> customFields = vmSummary.getCustomValue();

            // Only string-typed custom values are read; values of other types are skipped, and for
            // a repeated key the last value wins.
            for (CustomFieldValue cf : customFields) {
                if (cf instanceof CustomFieldStringValue) {
                    CustomFieldStringValue cfsv = (CustomFieldStringValue) cf;
                    if (nbu_monitoring_key_set && (nbu_monitoring_key == cfsv.getKey())) {
                        customValues[0] = cfsv.getValue();
                    } else  if (nbu_last_backup_key_set && (nbu_last_backup_key == cfsv.getKey())) {
                        customValues[1] = cfsv.getValue();
                    }
                }
            }

        }
        return customValues;
    }

	/**
	 * Builds one VM's VMBackupInfo from its config, summary and availableField properties plus its
	 * event history. Returns null when the object has no properties or anything in the body
	 * throws. The ESX host field gets the host moref value, which getVMBackupInfo later swaps for
	 * a name.
	 */
	private VMBackupInfo parseVMBackupInfo(ObjectContent vmObject, VimPortType vimPort, ServiceContent service) {
		VirtualMachineConfigInfo vmConfig = null;
		VirtualMachineSummary vmSummary = null;
		ArrayOfCustomFieldDef availableField = null;
		String last_backup_string = null;
		String monitoring_status_string = null;
		ManagedObjectReference vmMoref = null;
		boolean isTemplate = false;
		String hostMoref = null;
		VMBackupInfo vmBackupInfo = new VMBackupInfo();
		try {
			List<DynamicProperty> dynPropList = vmObject.getPropSet();
			if (dynPropList == null) {
				Logger.error("Failed to fetch any dynamic properties from vCenter for the VM.");
				return null;
			}
			for (DynamicProperty dynProp : dynPropList) {
				if ("config".equalsIgnoreCase(dynProp.getName())) {
					vmConfig = (VirtualMachineConfigInfo) dynProp.getVal();
					// isTemplate is read only from config, so a VM without config is reported as
					// not a template.
					isTemplate = vmConfig.isTemplate();
				} else if ("summary".equalsIgnoreCase(dynProp.getName())) {
					vmSummary = (VirtualMachineSummary) dynProp.getVal();
				} else if ("availableField".equalsIgnoreCase(dynProp.getName())) {
					availableField = (ArrayOfCustomFieldDef) dynProp.getVal();
				}
			}

            if (null != availableField && null != vmSummary) {
                List<CustomFieldDef> availableFields  = availableField.getCustomFieldDef();
                String[] customValues = getCustomValues(vmSummary, availableFields);
                monitoring_status_string = customValues[0];
                last_backup_string = customValues[1];
                Logger.debug("Monitoring status - " + monitoring_status_string +
                            ", Last Backup String - " + last_backup_string);
            } else {
                Logger.info("Summary and / or availableField field values not available for " + vmObject.getObj().getValue() + " " +
                                vCenterDataService.getObjectName(vimPort, service, vmObject.getObj()));
            }

			if (vmSummary != null) {
				vmMoref = vmSummary.getVm();
				// Stores only the moref value string of the running host; this is the key later
				// looked up in the host table.
				hostMoref = vmSummary.getRuntime().getHost().getValue();
			} else {
				Logger.info("Summary field values not available for " + vmObject.getObj().getValue() + " " +
							vCenterDataService.getObjectName(vimPort, service, vmObject.getObj()));
			}

			if (vmConfig != null) {
				vmBackupInfo.setDisplayName(vmConfig.getName());
				vmBackupInfo.setInstanceUuid(vmConfig.getInstanceUuid());
			} else {
				// Without config, the display name comes from a name lookup on the object
				// reference, and the instance UUID stays unset.
				String vmNameFromMoref = vCenterDataService.getObjectName(vimPort, service, vmObject.getObj());
				Logger.debug("Config field values not available for " + vmObject.getObj().getValue() + " " +
						vmNameFromMoref + ". Setting the name from the VM Moref.");
				vmBackupInfo.setDisplayName(vmNameFromMoref);
			}

			vmBackupInfo.setMOR(vmMoref);
			vmBackupInfo.setEsxHost(hostMoref);
			vmBackupInfo.setTemplate(isTemplate);

			// A monitoring status containing MONITORING_OFF anywhere excludes the VM. It returns
			// before any event lookup, so no backup details are filled.
			if (monitoring_status_string != null && monitoring_status_string.contains("MONITORING_OFF")) {
				vmBackupInfo.setExcludedFromReporting(true);
				vmBackupInfo.setProtectionStatus("Excluded from reporting");
				return vmBackupInfo;
			}

			// Without NB_LAST_BACKUP the newest event alone decides the status; if there is no
			// event, no protection status is set at all.
			if ((last_backup_string == null) || last_backup_string.isEmpty()) {
				//NB_LAST_BACKUP is not set, checking for events
				NetBackupEvent event = getLastNetBackupEvent(vimPort, service, vmBackupInfo.getMOR());
				// The restore check comes first, so a restore that is the newest event reports No
				// Backup Information. It returns without taking master server or policy from the
				// event.
				if (event != null) {
					//If the last event is restore event just mark it as no backup information.
					if (event.getEventId().equals("com.lanretro.netbackup.restore.success")
							|| event.getEventId().equals("com.gartedor.netbackup.restore.success")) 
					{
						vmBackupInfo.setProtectionStatus("No Backup Information");
						vmBackupInfo.setDefaultsForRestoreEvent();
						Logger.debug("Restore event found for virtual machine : " +
		                        vmBackupInfo.getDisplayName()
		                        + ". Marking as No backup information found since " +
								"the backup info for vm is not latest.");
						
						return vmBackupInfo;
					}
					vmBackupInfo.setMasterServer(event.getMasterServer());
					vmBackupInfo.setPolicy(event.getPolicyName());
					// Backup failure and create-snapshot failure count as failed, with the failure
					// run counted over the whole history (null date). Every other id, including
					// delete.snapshot.failure and the success variants, is treated as a successful
					// backup at the event's time.
					if (event.getEventId().equals("com.lanretro.netbackup.backup.failure") ||
							event.getEventId().equals("com.lanretro.netbackup.create.snapshot.failure") ||
							event.getEventId().equals("com.gartedor.netbackup.backup.failure") ||
							event.getEventId().equals("com.gartedor.netbackup.create.snapshot.failure")) {
						int noOfFailures = getConsecutiveFailures(vimPort, service, vmBackupInfo.getMOR(), null);
						vmBackupInfo.setNoOfConsecutiveFailures(new SimpleInteger(noOfFailures));
						vmBackupInfo.setProtectionStatus("Backup Failed");
	                } else {
	                    vmBackupInfo.setProtectionStatus("Backup Successful");
	                    vmBackupInfo.setLastBackupSimpleDate(event.getTime());
	                }
				}
			} else {
				// Double quotes are stripped, then the value is split on commas into backup time,
				// master server and policy; e.g. "T","M","P" becomes three tokens. Any other token
				// count, such as a time that itself holds a comma, skips this block and leaves the
				// protection status unset.
				String[] tokens = Pattern.compile(",").split(last_backup_string.replaceAll("[\"]","")); 
				if (tokens.length == 3) {
    				try {
    					vmBackupInfo.setLastBackupTime(tokens[0].trim());
    				} catch (ParseException epe) {
    					Logger.error("Failed to parse the last backup date - '" + tokens[0].trim() + "'. The VM will be marked as having no backup information.", epe);
    					// An unparseable time returns the VM with master server, policy and
    					// protection status still unset.
    					return vmBackupInfo;
    				}
    				vmBackupInfo.setMasterServer((tokens[1].trim()));
    				vmBackupInfo.setPolicy((tokens[2].trim()));
                    //NB_LAST_BACKUP set, now getting event
                    NetBackupEvent event = getLastNetBackupEvent(vimPort, service, vmBackupInfo.getMOR());
                    // A failed lookup and an empty history both give null here, so both are
                    // reported as successful.
                    if (event == null) {
                            //Failed to get the last event so assume last backup was successful
                            vmBackupInfo.setProtectionStatus("Backup Successful");
                    } else {
	                    // Only an event newer than the recorded last backup can change the status;
	                    // an older or equal event keeps Backup Successful.
	                    if (event.getTime().after(new Date(vmBackupInfo.getLastBackupSimpleDate().getTime()))) {
	                    		//If the last event is restore event just mark it as no backup information.
		                         if (event.getEventId().equals("com.lanretro.netbackup.restore.success")
		                        		 || event.getEventId().equals("com.gartedor.netbackup.restore.success")) {
		                        	 
		                        	 	vmBackupInfo.setProtectionStatus("No Backup Information");
		                        	 	vmBackupInfo.setDefaultsForRestoreEvent();
			                        	Logger.info("Restore event found for virtual machine : " +
										vmBackupInfo.getDisplayName()
										+ ". Marking as No backup information found since " +
											"the backup info for vm is not latest.");
			                        	 
			                        	 return vmBackupInfo;
		                         }
	                        if (event.getEventId().equals("com.lanretro.netbackup.backup.failure") ||
	                            event.getEventId().equals("com.lanretro.netbackup.create.snapshot.failure") ||
	                            event.getEventId().equals("com.gartedor.netbackup.backup.failure") ||
	                            event.getEventId().equals("com.gartedor.netbackup.create.snapshot.failure")) {
		                                // The failure count covers only failures after the
		                                // recorded last backup time. Master server and policy are
		                                // then taken from the failing event instead of the custom
		                                // field.
		                                int noOfFailures = getConsecutiveFailures(vimPort, service,
		                                				vmBackupInfo.getMOR(), vmBackupInfo.getLastBackupSimpleDate());
		                                vmBackupInfo.setNoOfConsecutiveFailures(new SimpleInteger(noOfFailures));
		                                vmBackupInfo.setProtectionStatus("Backup Failed");
		                                vmBackupInfo.setMasterServer(event.getMasterServer());
		                                vmBackupInfo.setPolicy(event.getPolicyName());
	                        } else {
	                            vmBackupInfo.setProtectionStatus("Backup Successful");
	                        }
	                    } else {
	                        vmBackupInfo.setProtectionStatus("Backup Successful");
	                    }
                    }
				}
			}
		} catch (Exception e) {
			// Any exception while parsing, such as a failed cast or a null reached through the
			// summary, drops the VM. The caller logs it and leaves it out of the list.
			Logger.error("Failed to fetch VM information for VM " + vmObject.getObj().getValue() + " " +
					vCenterDataService.getObjectName(vimPort, service, vmObject.getObj()), e);
			return null;
		}
		Logger.debug("VM Backup Info - " + vmBackupInfo.toString());
		return vmBackupInfo;
	}

	/**
	 * Counts failure events (backup or create-snapshot failure under either prefix) from the head
	 * of the DESC-sorted list until the first other event; with a date, a failure not after it
	 * also ends the count. E.g. failure, failure, success, failure gives 2; with a date that only
	 * the first failure's time is after, it gives 1. Returns 0 when the events cannot be fetched.
	 */
	private int getConsecutiveFailures(VimPortType vimPort, ServiceContent service,
				ManagedObjectReference vmMor, SimpleDate date) {
		int noOfConsecutiveFailures = 0;
		ArrayList<NetBackupEvent> netBackupEvents = null;
		try {
			netBackupEvents = getNetBackupEvents(vimPort, service, vmMor);
		} catch (Exception e) {
			Logger.error("Failed to get NetBackup events to calculate consecutive failures for MOR - "
					+ vmMor.getType() + " " + vmMor.getValue() + " " +
						vCenterDataService.getObjectName(vimPort, service, vmMor), e);
			return noOfConsecutiveFailures;
		}
		Collections.sort(netBackupEvents, new EVTimeComparator(EVTimeComparator.SORTMODE.DESC));
		if (null != date) {
			for (NetBackupEvent netBackupEvent : netBackupEvents) {
				if (netBackupEvent.getEventId().equals("com.lanretro.netbackup.backup.failure") ||
					netBackupEvent.getEventId().equals("com.lanretro.netbackup.create.snapshot.failure") ||
					netBackupEvent.getEventId().equals("com.gartedor.netbackup.backup.failure") ||
					netBackupEvent.getEventId().equals("com.gartedor.netbackup.create.snapshot.failure"))
					{
					// Only failures whose time compares greater than date are counted; the first
					// one that does not ends the loop.
					if (netBackupEvent.getTime().compareTo(date) > 0) {
						noOfConsecutiveFailures++;
					} else {
						break;
					}
				} else {
					break;
				}
			}
		} else {
			for (NetBackupEvent netBackupEvent : netBackupEvents) {
				if (netBackupEvent.getEventId().equals("com.lanretro.netbackup.backup.failure") ||
					netBackupEvent.getEventId().equals("com.lanretro.netbackup.create.snapshot.failure") ||
					netBackupEvent.getEventId().equals("com.gartedor.netbackup.backup.failure") ||
					netBackupEvent.getEventId().equals("com.gartedor.netbackup.create.snapshot.failure")) {
					noOfConsecutiveFailures++;
				} else {
					break;
				}
			}
		}
		return noOfConsecutiveFailures;
	}

	/**
	 * Adds one entry to ht, mapping the host's moref value from its summary to the cluster name
	 * when the parent is a ClusterComputeResource, otherwise to the host's own name. Hashtable
	 * rejects null keys and values, so a host lacking summary or name, or a cluster whose name
	 * lookup gives null, throws inside the try and adds no entry; every exception is logged, not
	 * thrown.
	 */
	private void parseHostBackupInfo(ObjectContent obj, Hashtable<String, String> ht, VimPortType vimPort,
				ServiceContent service) throws RuntimeFaultFaultMsg, InvalidPropertyFaultMsg {
		final String HOSTPARENT = "parent";
		final String HOSTNAME = "name";
		final String HOSTSUMMARY = "summary";
		String esxHost_name = null;
		String esxHost_moVal = null;
		String parentName = null;
		HostListSummary host_summary = null;
		ManagedObjectReference hostParentMOR = null;
		try {
		List<DynamicProperty> dps = obj.getPropSet();
		if (null != dps) {
		for (DynamicProperty dp : dps) {
			if (HOSTNAME.equalsIgnoreCase(dp.getName())) {
				esxHost_name = (String) dp.getVal();
			} else if (HOSTSUMMARY.equalsIgnoreCase(dp.getName())) {
				host_summary = (HostListSummary) dp.getVal();
				esxHost_moVal = host_summary.getHost().getValue();
			} else if (HOSTPARENT.equalsIgnoreCase(dp.getName())) {
				hostParentMOR = (ManagedObjectReference) dp.getVal();
				// The parent name is looked up for any parent type, but it is used only when the
				// parent is a cluster.
				parentName = vCenterDataService.getClusterName(vimPort, service, hostParentMOR);
			}
		}
		if (null != hostParentMOR &&
					hostParentMOR.getType().equalsIgnoreCase("ClusterComputeResource")) {
			Logger.debug("Using cluser name " + parentName + " instead of host name " + esxHost_name);
			ht.put(esxHost_moVal, parentName);
		} else {
			ht.put(esxHost_moVal, esxHost_name);
		}
		}
		} catch (Exception e) {
			Logger.error("Failed to fetch host information for " + obj.getObj().getValue() + " " +
						vCenterDataService.getObjectName(vimPort, service, obj.getObj()), e);
		}
	}
}
