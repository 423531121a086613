-- import "pkg.Class" binds a Java class to a global of its simple name;
-- import "pkg.*" makes every class of the package reachable by its simple name;
-- import "module" requires a Lua module and binds it to a global of its last name part.
local packages = {}
local loaded = {}

local function bind(name)
  local ok, class = pcall(luajava.bindClass, name)
  if ok then return class end
end

setmetatable(_G, {
  __index = function(_, name)
    if type(name) ~= "string" then return nil end
    local class = loaded[name]
    if class then return class end
    for _, pkg in ipairs(packages) do
      class = bind(pkg .. name)
      if class then
        loaded[name] = class
        return class
      end
    end
  end
})

function import(name)
  if name:sub(-2) == ".*" then
    table.insert(packages, name:sub(1, -2))
    return
  end
  local class = bind(name)
  if class then
    local simple = name:match("([^%.$]+)$")
    rawset(_G, simple, class)
    return class
  end
  local module = require(name)
  rawset(_G, name:match("([^%.]+)$"), module)
  return module
end

import "java.lang.*"
import "java.util.*"
return import
