/*
 * Concrete Huawei push service class; all behaviour comes from SharedLSHuaWeiMessageService.
 */
package com.calvoria.mslict.receiver;

public class LSHuaWeiMessageService extends SharedLSHuaWeiMessageService {
}
