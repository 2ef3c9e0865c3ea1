/*
 * Plain view model with no state of its own beyond what BaseViewModel provides.
 */
package com.client.viewmodel

import com.zalvetro.uyetetjhsj.mvndhhess.BaseViewModel

class SealViewModel : BaseViewModel()
