/* Stand-in for the platform's API: only the members igeocode calls. */
package com.g1.dcg.component;

public interface Versionable {
	VersionInfo getVersionInfo();

	void setDataBaseName(String databaseName);

	String getDatabaseName();
}
