// Stands in for the framework's class path analyser, injected but never called.
package org.nornevio.core;

public class ClassPathAnalyser {
}
