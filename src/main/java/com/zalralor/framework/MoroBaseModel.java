package com.zalralor.framework;

import java.io.Serializable;

/**
 * Common base for serializable models, giving a single point of
 * maintenance for serialVersionUID.
 */
public abstract class MoroBaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
}
