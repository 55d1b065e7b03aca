package com.lanrera.zxbook.user.migration;

import com.lanrera.network.ApiService;

/**
 * The account migration service; MigrationManager calls none of its requests yet.
 */
@ApiService
public interface MigrationService {
}
