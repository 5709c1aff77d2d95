package com.ixvanor.cache;

/**
 * Opens the full-screen preview at an index.
 */
public interface PreviewCallback {

	void showPreview(int index);
}
