-- Tables named by the project's raw SQL, with the columns that SQL uses.
CREATE TABLE t_hlcm_contracttemp (
    fid BIGINT NOT NULL PRIMARY KEY,
    fvid BIGINT DEFAULT 0
);

CREATE TABLE t_hlcm_contracttemp_u (
    fdataid BIGINT NOT NULL,
    fuseorgid BIGINT NOT NULL
);

CREATE TABLE t_hlcm_signtext (
    fentryid BIGINT NOT NULL PRIMARY KEY,
    ftextid BIGINT DEFAULT 0,
    ftexthisid BIGINT DEFAULT 0
);

CREATE TABLE t_hlcm_contracttext (
    fentryid BIGINT NOT NULL PRIMARY KEY,
    ftextid BIGINT DEFAULT 0,
    ftexthisid BIGINT DEFAULT 0
);
