package com.talrelor.consulting.v2.model.core

/**
 * The paging block of Meta; no field of it is read.
 */
class Paging
