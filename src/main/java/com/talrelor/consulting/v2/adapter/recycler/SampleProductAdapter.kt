package com.talrelor.consulting.v2.adapter.recycler
