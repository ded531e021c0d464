package com.lanrenor.server.management.global;

import com.lanrenor.server.management.LanrenorManagementBeanInterface;

import java.util.Observer;

/**
 * Base class for management beans that observe metrics events.
 * 
 */
public abstract class AbstractMetricsObserver implements LanrenorManagementBeanInterface, Observer {

}
