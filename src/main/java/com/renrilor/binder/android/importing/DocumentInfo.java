/*
 * Immutable record of an imported document: its GUID, its source file and an optional parent GUID,
 * with a reader from JSON.
 */
package com.renrilor.binder.android.importing;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

public class DocumentInfo
{
	public final String documentGuid;
	public final SourceFile sourceFile;
	public final String parentGuid;
	
	public DocumentInfo(String documentGuid, SourceFile sourceFile, String parentGuid)
	{
		this.documentGuid = documentGuid;
		this.sourceFile = sourceFile;
		this.parentGuid = parentGuid;
	}
	
	@Override
	public String toString() {
		return "document[" + documentGuid + "][file " + sourceFile + "][parent " + parentGuid + "]";
	}
	
	public static DocumentInfo fromJson(JsonObject json) throws IOException
	{
		// documentGuid and sourceFile are required, because a missing key yields null and the call
		// on it throws.
		String guid = json.get("documentGuid").getAsString();
		SourceFile sourceFile = SourceFile.fromJson(json.get("sourceFile").getAsJsonObject());
		JsonElement parentGuidElement = json.get("parentGuid");
		// parentGuid is optional and becomes null when the key is absent.
		String parentGuid = parentGuidElement != null ? parentGuidElement.getAsString() : null;
		
		return new DocumentInfo(guid, sourceFile, parentGuid);
	}
}
