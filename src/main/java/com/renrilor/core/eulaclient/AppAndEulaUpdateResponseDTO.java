package com.renrilor.core.eulaclient;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

/**
 * Built by Gson from the service response. Both state strings are validated on every path, so an
 * instance never holds an unknown state value.
 */
class AppAndEulaUpdateResponseDTO {

	private static final Gson _gson = new Gson();
	
	// Field names match the JSON keys of the service response.
	private String AppUpgradeState;
	private String EulaAcceptanceState;
	private String AppUrl;
	private String SequenceNumber;
	private ArrayList<AppMessageDTO> AppMessages;
	
	public AppAndEulaUpdateResponseDTO(String appUpgradeStatus, String eulaAcceptanceState, String appUpgradeUrl, String sequenceNumber) throws EulaClientException {
		this.AppUpgradeState = appUpgradeStatus;
		this.EulaAcceptanceState = eulaAcceptanceState;
		this.AppUrl = appUpgradeUrl;
		this.SequenceNumber = sequenceNumber;
		this.validate();
	}
	
	/**
	 * Deserialize an object from JSON
	 * @param json string containing JSON data
	 * @return a deserialized object from the specified JSON
	 * @throws EulaClientException if the JSON does not represent an AppAndEulaUpdateResponseDTO instance
	 */
	public static AppAndEulaUpdateResponseDTO fromJson(String json) throws EulaClientException {
		
		AppAndEulaUpdateResponseDTO responseDTO = null;
		
		try {
			responseDTO = _gson.fromJson(json, AppAndEulaUpdateResponseDTO.class);
			// Gson fills the fields without calling the constructor, so validation has to be
			// invoked here as well.
			responseDTO.validate();
			return responseDTO;
		} catch (JsonParseException e) {
			throw new EulaClientException("Failed to parse JSON response from service");
		}
	}
	
	public String getAppUpgradeState() {
		return this.AppUpgradeState;
	}
	
	public String getEulaAcceptanceState() {
		return this.EulaAcceptanceState;
	}
	
	public String getAppUrl() {
		return this.AppUrl;
	}
 
	public String getSequenceNumber() {
		return this.SequenceNumber;
	}
	
	public ArrayList<AppMessageDTO> getMessages() {
		// A response without "AppMessages" leaves the field null. A new empty list is returned
		// each call, so anything added to it is not kept.
		return this.AppMessages != null ? this.AppMessages : new ArrayList<AppMessageDTO>();
	}

	/**
	 * Validate this object
	 * @throws EulaClientException if a state field holds a value unknown to the client
	 */
	private void validate() throws EulaClientException {
		
		// The converter returning null is how an unrecognised service value is detected. The raw
		// string is echoed in the message to show what arrived.
		if (EulaService.convertServiceToClientUpgradeStatus(this.AppUpgradeState) == null) {
			throw new EulaClientException("Invalid value \"" + this.AppUpgradeState + "\" for field AppUpgradeState in response from service");
		}
		
		if (EulaService.convertServiceToClientToEulaAcceptanceState(this.EulaAcceptanceState) == null) {
			throw new EulaClientException("Invalid value \"" + this.EulaAcceptanceState + "\" for field EulaAcceptanceState in response from service");
		}
	}
}
