package com.dravomex.mwledgerly.autorecord

/**
 * 业务错误：服务端返回非成功 code 时抛出，code 为服务端业务码。
 */
class BusinessException(val code: String, message: String) : Exception(message)
