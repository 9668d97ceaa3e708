/*
 * Reply that carries no data of its own beyond the shared code and error text.
 */
package com.zensara.ytbl.bean

class CancellationBean : BaseDto()
