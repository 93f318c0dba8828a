/* Stand-in for the host's API: the configuration of a kind of event, kept by the host. */
package com.cydavik.polaris.data.db.event;

public class EventConfig {
}
