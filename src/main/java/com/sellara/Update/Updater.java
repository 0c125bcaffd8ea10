/*
 * An upgrade step: Version gives its number, and Update runs it given the previous version.
 */
package com.sellara.Update;

public interface Updater {
	int Version();

	void Update(int version_from);
}
