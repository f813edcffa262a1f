#!/bin/sh
JAVA_HOME="#{JAVA_HOME}"
export JAVA_HOME
