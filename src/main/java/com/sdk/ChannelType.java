/*
 * Channel enum: the ordinal of CHANNEL_COUNT, 1, equals the number of channels before it.
 */
package com.sdk;

public enum ChannelType
{
	CHANNEL_UJET,
	CHANNEL_COUNT;
}
