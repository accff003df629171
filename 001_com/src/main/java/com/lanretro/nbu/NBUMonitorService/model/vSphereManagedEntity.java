/*
 * Builds a tree of named, typed entities and serializes it to DOM XML. Each node becomes a
 * vSphereManagedEntity element carrying value, name and type attributes, and its children are
 * appended recursively in list order.
 */
package com.lanretro.nbu.NBUMonitorService.model;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class vSphereManagedEntity {

	public String name;
	public String type;
	public String value;

	public ArrayList<vSphereManagedEntity> childEntityList;
	
	public vSphereManagedEntity(){
		this.childEntityList = new ArrayList<vSphereManagedEntity>();
	}
	
	public vSphereManagedEntity(String nm, String t, String v){
		this.childEntityList = new ArrayList<vSphereManagedEntity>();
		this.name=nm;
		this.type=t;
		this.value=v;
	}

	public Element toXMLElement(Document parentDocument){
		Element rootElement = parentDocument.createElement("vSphereManagedEntity");
		rootElement.setAttribute("value", this.value);
		rootElement.setAttribute("name", this.name);
		rootElement.setAttribute("type", this.type);

		// The tree must be acyclic, because the recursion descends one call per level until it
		// reaches nodes with no children.
		for (vSphereManagedEntity child : this.childEntityList)
		{
			Element childElement = child.toXMLElement(parentDocument);
			rootElement.appendChild(childElement);
		}

		return rootElement;
	}

}
