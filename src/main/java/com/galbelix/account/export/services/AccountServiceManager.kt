package com.galbelix.account.export.services

/** The account service lookup under another name: AccountServiceLocator. */
typealias AccountServiceManager = AccountServiceLocator
