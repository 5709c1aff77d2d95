package com.ixvanor.cache;

/**
 * What an image loaded by ImageLoader is used for.
 */
enum ImageType {
	Type_icon
}
