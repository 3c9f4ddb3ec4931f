package com.pelsalio.ra.nms.util;

/**
 * The observable through which a long-running job reports its progress as LEThreadStatus objects.
 */
public class LEStatusManager extends LEObservable
{
}
