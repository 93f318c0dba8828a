/*
 * Stand-in for the host's API: the PDU descriptor beans, bound to descriptor XML by Jakarta XML
 * Binding. As in beans generated from a schema, each field is named after its XML element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.cydavik.polaris.data.pdudescriptor;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
