/* Stand-in for the host's API: an event the host records, here made from a trap. */
package com.cydavik.polaris.data.db.event;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Event {

	private Date m_createdAt;
	private String m_trapOid;
	private Long m_eventConfigId;
	private final List<EventParam> m_eventParams = new ArrayList<EventParam>();

	public Date getCreatedAt() { return m_createdAt; }
	public void setCreatedAt(Date createdAt) { m_createdAt = createdAt; }
	public String getTrapOid() { return m_trapOid; }
	public void setTrapOid(String trapOid) { m_trapOid = trapOid; }
	public Long getEventConfigId() { return m_eventConfigId; }
	public void setEventConfigId(Long eventConfigId) { m_eventConfigId = eventConfigId; }
	public List<EventParam> getEventParams() { return m_eventParams; }
	public void addEventParam(EventParam param) { m_eventParams.add(param); }
}
