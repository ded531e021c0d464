package com.lanrenor.core.voiceelement;

/**
 This is an interface for the config helper class.
 */

public interface ConfigHelperInterface {

}
