// Stands in for the framework's marshalling formats.
package org.nornevio.marshaller;

public enum DescriptorType {
	JSON
}
