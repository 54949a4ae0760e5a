package com.g1.component.igeocode;

import java.io.Serializable;

/**
 * The class contains information about dictionaries.
 *
 */
public class DictionaryPaths implements Serializable {

	private DictionaryPath[] directoryPaths = null;
	private String name = null;
	
	/**
	 * 
	 * Creates an instance of this class.
	 * 
	 * @param directoryPaths dictionary paths.
	 * @param name name.
	 */
	public DictionaryPaths(DictionaryPath[] directoryPaths, String name) {
		super();
		this.directoryPaths = directoryPaths;
		this.name = name;
	}
	/**
	 * @return the directoryPaths
	 */
	public DictionaryPath[] getDirectoryPaths() {
		return directoryPaths;
	}
	/**
	 * @param directoryPaths the directoryPaths to set
	 */
	public void setDirectoryPaths(DictionaryPath[] directoryPaths) {
		this.directoryPaths = directoryPaths;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// Throws NullPointerException when the paths array, or any entry in it, is null.
		for(int index = 0; index < directoryPaths.length; index++)
		{
			sb.append("DictionaryInfo [" + index + " " + directoryPaths[index].getName() + " " + directoryPaths[index].getPath() + "]\n");
		}
		return sb.toString();
	}
	
}
