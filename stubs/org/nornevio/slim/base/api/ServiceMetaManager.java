// Stands in for the framework's service metadata manager, injected but never called.
package org.nornevio.slim.base.api;

public class ServiceMetaManager {
}
